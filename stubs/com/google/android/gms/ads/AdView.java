// Stand-in for the AdMob banner (an ad service, not rebuilt): a plain view that logs what it is told.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Logs only; the real banner fetches ads.
	 */
	public void loadAd(AdRequest request) {
		Log.i("AdMob", "banner loadAd");
	}
}
