// Stand-in for the AdMob interstitial (an ad service, not rebuilt). A load is answered later on the
// main looper, then reported to the listener; show() only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("AdMob", "interstitial loadAd " + adUnitId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			// Loads never fail here, unlike real ones.
			public void run() {
				loaded = true;
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Only logs; the real one shows full screen.
	 */
	public void show() {
		Log.i("AdMob", "interstitial show " + adUnitId);
	}
}
