/*
 * Wraps one MediaPlayer built from the btn_click raw sound in the constructor, and offers start,
 * stop, pause and playing checks on it.
 */
package uit.mmt02.service;

import android.content.Context;
import android.media.MediaPlayer;

import uit.mmt02.R;

public class playmp3 {

	MediaPlayer mp;
	Context context;

	public playmp3(Context c) {
		context = c;
		mp = MediaPlayer.create(context, R.raw.btn_click);
	}

	public void play() {
		mp.start();
	}

	public void stop() {
		mp.stop();
	}

	public void passe() {
		mp.pause();
	}

	public void looping() {
		mp.setLooping(false);
	}

	boolean isPlaying() {
		return mp.isPlaying();
	}

}
