/*
 * Fills the screen with one view and recolours it from run, which re-posts itself on the
 * main-thread handler, so the flicker lasts from onResume's post until onPause removes the pending
 * call.
 */
package com.dalnolin.powerfulLight;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.Random;

/**
 * A full-screen warm light that flickers like a flame while the screen is open.
 */
public class Candle extends Activity implements Runnable {

	View light;
	Handler handler = new Handler();
	Random random = new Random();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		light = new View(this);
		setContentView(light);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(this);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(this);
		super.onPause();
	}

	/** Picks the next warm shade and when it changes again. */
	public void run() {
		// Red stays 255, green falls in 110..189 and blue in 0..49, so green always exceeds blue
		// and every shade is a warm orange-yellow.
		light.setBackgroundColor(Color.rgb(255, 110 + random.nextInt(80), random.nextInt(50)));
		// The next change comes 60 to 179 ms later.
		handler.postDelayed(this, 60 + random.nextInt(120));
	}
}
