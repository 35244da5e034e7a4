// Stand-in for the Supersonic mediation factory (an ad service, not rebuilt).
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {

	private static final Supersonic INSTANCE = new Supersonic();

	public static Supersonic getInstance() {
		return INSTANCE;
	}
}
