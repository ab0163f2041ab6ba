/*
 * Fetches an update APK to disk and checks it in one of two ways. As an IntentService started by
 * startActionReCheck, it runs on its own thread and installs the result. Other code can also call
 * the static download directly, with a progress callback. download streams the response into a
 * .part file beside the target, compares its MD5 with the expected one, and only then renames it
 * to the final name, so a partial or mismatched download never takes that name.
 */
package com.dralatro.lee.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dralatro.lee.AppUpdate.ApInfo;
import com.dralatro.lee.AppUpdate.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version's APK in the background and installs it when its MD5 matches.
 */
public class DownloadService extends IntentService {
	private static final String TAG = "DownloadService";
	private static final String EXTRA_INFO = "apInfo";

	public interface Progress {
		void onProgress(long done, long total);
	}

	public DownloadService() {
		super(TAG);
	}

	public static void startActionReCheck(Context context, ApInfo info, String packageName) {
		Intent intent = new Intent(context, DownloadService.class);
		// Limits the intent to the given package; the ApInfo travels as a parcelable extra.
		intent.setPackage(packageName);
		intent.putExtra(EXTRA_INFO, info);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The platform may pass a null intent, and nothing is done without an ApInfo.
		ApInfo info = intent == null ? null : (ApInfo) intent.getParcelableExtra(EXTRA_INFO);
		if (info == null) {
			return;
		}
		try {
			Utils.install(download(info, null), this);
		} catch (IOException e) {
			Log.e(TAG, "download failed", e);
		}
	}

	/**
	 * Fetches info's download URL into its file path; fails when the file's MD5 differs from the
	 * expected one.
	 */
	public static File download(ApInfo info, Progress progress) throws IOException {
		File dir = new File(info.getFilePath());
		// An existing directory is reused; only a failed create is an error.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File apk = new File(dir, Utils.getFileNameFromUrl(info.getDownloadUrl(), info.getFileName()));
		// The download goes into a side file first, so the final name is replaced only after the
		// check passes.
		File part = new File(dir, apk.getName() + ".part");
		HttpURLConnection conn = (HttpURLConnection) new URL(info.getDownloadUrl()).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// This is -1 when the server sends no length, and it is passed on to the callback
			// unchanged.
			long total = conn.getContentLength();
			long done = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (progress != null) {
						// Called on the downloading thread after each chunk; UpdateHelper posts
						// from here to the main looper.
						progress.onProgress(done, total);
					}
				}
			}
		} finally {
			conn.disconnect();
		}
		String md5 = Utils.MD5Hex(part);
		// With no expected MD5 the check is skipped; an unreadable file gives a null hash, which
		// never matches, so that file is deleted and the call fails too.
		if (info.getMd5() != null && !info.getMd5().equalsIgnoreCase(md5)) {
			part.delete();
			throw new IOException("md5 mismatch");
		}
		// Clears an older file of the same name so the rename can take its place.
		if (apk.exists()) {
			apk.delete();
		}
		if (!part.renameTo(apk)) {
			throw new IOException("cannot rename " + part);
		}
		return apk;
	}
}
