/*
 * Plays a continuous tone at maximum volume on the music stream from each resume, and stops and
 * frees the generator on each pause.
 */
package com.dalnolin.powerfulLight;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Sounds a horn tone while the screen is open and stops it when the screen pauses.
 */
public class Horn extends Activity {

	ToneGenerator horn;

	@Override
	protected void onResume() {
		super.onResume();
		// A new generator each resume, because onPause releases the previous one.
		horn = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
		horn.startTone(ToneGenerator.TONE_SUP_DIAL);
	}

	@Override
	protected void onPause() {
		horn.stopTone();
		horn.release();
		super.onPause();
	}
}
