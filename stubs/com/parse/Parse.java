// Replacement for the Parse SDK and its server together: the served SDK is hard-wired to a server
// that no longer exists. Objects are read from the properties file that the system property
// parse.data.file names (see ParseQuery); these set-up calls have nothing to do.
package com.parse;

import android.content.Context;

public class Parse {

	/**
	 * Both do nothing here, unlike the SDK's.
	 */
	public static void enableLocalDatastore(Context context) {
	}

	public static void initialize(Context context, String applicationId, String clientKey) {
	}
}
