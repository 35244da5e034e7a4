// Stand-in for the Supersonic advertiser reporter (an ad service, not rebuilt): logs what it is told.
package com.supersonicads.sdk;

import android.content.Context;
import android.util.Log;

public class SSAAdvertiser {

	public void reportAppStarted(Context context) {
		Log.i("Supersonic", "reportAppStarted");
	}
}
