/*
 * Stand-in for the device's media: under Robolectric the MediaPlayer and MediaRecorder are the
 * host's; the player plays only what it is told about and the recorder writes nothing. This
 * registers the app's click sound, and leaves a recorded clip where the device's recorder would.
 */
package uit.mmt02.stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import uit.mmt02.R;

public final class DeviceMedia {
	private DeviceMedia() {
	}

	public static void install() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://uit.mmt02/" + R.raw.btn_click),
				new ShadowMediaPlayer.MediaInfo(40, 0));
	}

	/** A clip of the given length at path (an AMR header, as the recorder writes), playable there. */
	public static void clip(String path, int millis) throws IOException {
		if (!Files.exists(Paths.get(path))) {
			Files.write(Paths.get(path), "#!AMR\n".getBytes());
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
	}
}
