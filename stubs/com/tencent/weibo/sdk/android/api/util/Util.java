// Stand-in for the Tencent Weibo SDK's Util: the device's last known location and the SDK's saved values.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class Util {
	private static final String PREFS = "tencent_weibo_sdk";

	/** null without a location or without the permission to read it. */
	public static Location getLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
