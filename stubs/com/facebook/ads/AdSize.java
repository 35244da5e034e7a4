// Stand-in for the Facebook Audience Network banner size (an ad service, not rebuilt).
package com.facebook.ads;

public enum AdSize {
	/**
	 * Only one of the SDK's banner sizes is defined here.
	 */
	BANNER_HEIGHT_50
}
