/*
 * Shows a plain white view as the whole content and sets the keep-screen-on window flag when
 * created, so the display stays lit while this window is visible.
 */
package com.dalnolin.powerfulLight;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * A full-screen white light that keeps the screen on.
 */
public class White extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		View light = new View(this);
		light.setBackgroundColor(Color.WHITE);
		setContentView(light);
	}
}
