// Stand-in for the Supersonic mediation agent (an ad service, not rebuilt): logs what it is told.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.util.Log;

public class Supersonic {

	public void onResume(Activity activity) {
		Log.i("Supersonic", "onResume");
	}

	public void onPause(Activity activity) {
		Log.i("Supersonic", "onPause");
	}
}
