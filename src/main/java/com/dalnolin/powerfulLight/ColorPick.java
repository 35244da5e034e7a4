/*
 * Shows one full-screen view, red at first, and on every touch recolours it to a fully saturated,
 * full-brightness hue taken from the touch's x position across the view's width.
 */
package com.dalnolin.powerfulLight;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * A full-screen light of one colour. A touch picks the colour: the hue runs across the width.
 */
public class ColorPick extends Activity {

	View light;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		light = new View(this);
		light.setBackgroundColor(Color.RED);
		setContentView(light);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For a 400-pixel-wide view, x = 100 gives 360 * 100 / 400 = hue 90, and x = 0 gives hue
		// 0.
		float hue = 360 * event.getX() / light.getWidth();
		light.setBackgroundColor(Color.HSVToColor(new float[] { hue, 1, 1 }));
		return true;
	}
}
