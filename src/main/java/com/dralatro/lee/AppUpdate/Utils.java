/*
 * Static helpers for the update flow: emptiness checks on server values, the installed version
 * code, whether a network is connected, intents that open the store page or install an APK, the
 * local file name for a download URL, and a file's MD5 as hex.
 */
package com.dralatro.lee.AppUpdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Utils {

	/** null, or an empty string. */
	public static boolean isNull(Object o) {
		// Any CharSequence counts here, and whitespace is not treated as empty, unlike in
		// isNullValue.
		return o == null || (o instanceof CharSequence && ((CharSequence) o).length() == 0);
	}

	public static boolean isNullValue(String s) {
		// Also treats whitespace-only text and the exact text "null" as missing.
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	public static int getAPKVersion(Context context) {
		return getAPKVersion(context, context.getPackageName());
	}

	/** The installed version code of the package, 0 when it is not installed. */
	public static int getAPKVersion(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static boolean getNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both give false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Opens the app store's page of the package. */
	public static Intent getIntent(String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		// Needed so the intent can be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void install(File apk, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the file URI to the system installer.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The given name when there is one, else the last path segment of the URL. */
	public static String getFileNameFromUrl(String url, String fileName) {
		if (!isNullValue(fileName)) {
			return fileName;
		}
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Lower-case hex MD5 of the file, null when it can't be read. */
	public static String MD5Hex(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Read in 8 KB chunks, so an APK is never held in memory whole.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking stops negative bytes from sign-extending, and %02x keeps leading zeros,
				// so a result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException | java.security.NoSuchAlgorithmException e) {
			return null;
		}
	}
}
