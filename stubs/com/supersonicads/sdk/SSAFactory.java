// Stand-in for the Supersonic advertiser factory (an ad service, not rebuilt).
package com.supersonicads.sdk;

public class SSAFactory {

	private static final SSAAdvertiser INSTANCE = new SSAAdvertiser();

	public static SSAAdvertiser getAdvertiserInstance() {
		return INSTANCE;
	}
}
