// Stand-in for the Facebook Audience Network banner (an ad service, not rebuilt): a plain view that
// logs what it is told.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	private final String placementId;

	/**
	 * Ignores adSize, which sizes the real banner.
	 */
	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		this.placementId = placementId;
	}

	public void loadAd() {
		Log.i("FacebookAds", "loadAd " + placementId);
	}

	public void destroy() {
		Log.i("FacebookAds", "destroy " + placementId);
	}
}
