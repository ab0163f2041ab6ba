// Stand-in for Tencent's analytics SDK (MTA): no analytics service exists here; events are only logged.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Properties;

/**
 * startStatService always returns true, ignoring the app key; onResume and onPause do nothing.
 */
public class StatService {
	private static final String TAG = "StatService";

	public static boolean startStatService(Context context, String appKey, String sdkVersion) {
		Log.d(TAG, "start " + sdkVersion);
		return true;
	}

	public static void trackCustomEvent(Context context, String eventId, String... args) {
		Log.d(TAG, eventId + " " + Arrays.toString(args));
	}

	public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
		Log.d(TAG, eventId + " " + properties);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
