/*
 * Stand-in for the device's media: under Robolectric the MediaPlayer is the host's, and it plays
 * only what it is told about. This registers the app's click sound as a short clip, as the
 * device would find it.
 */
package uit.mmt02.stubs;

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
}
