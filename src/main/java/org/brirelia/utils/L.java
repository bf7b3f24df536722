package org.brirelia.utils;

import android.util.Log;

import org.brirelia.BuildConfig;

/**
 * The app's log: one tag, debug lines only in debug builds.
 */
public final class L {

	private static final String TAG = "WMF";

	private L() {
	}

	public static void d(String message) {
		if (BuildConfig.DEBUG)
			Log.d(TAG, String.valueOf(message));
	}

	public static void e(String message) {
		Log.e(TAG, String.valueOf(message));
	}
}
