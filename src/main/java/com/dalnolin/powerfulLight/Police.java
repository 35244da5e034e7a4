/*
 * Sets a new PoliceSurface, built with this activity as its context, as the only content view when
 * created.
 */
package com.dalnolin.powerfulLight;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows a PoliceSurface full screen.
 */
public class Police extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new PoliceSurface(this));
	}
}
