/*
 * Runs an update download in the foreground. The constructor starts it at once: a progress dialog
 * appears on the given activity, and a new thread fetches the APK through
 * DownloadService.download. Progress, the finished file and any failure are all posted to the main
 * looper, where the dialog is updated and then dismissed, and the APK is installed or a toast is
 * shown. release, also reached by cancelling the dialog, sets released so those posted results
 * skip the install or toast, and it can delete the target file.
 */
package com.dralatro.lee.AppUpdate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dralatro.lee.download.DownloadService;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the new version in the foreground with a progress dialog, then installs it.
 */
public class UpdateHelper {
	private final ApInfo info;
	private final String title;
	private final String versionName;
	private final boolean isForce;
	/**
	 * Bound to the main looper, so the worker's dialog updates and the install run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressDialog dialog;
	private Thread worker;
	private volatile boolean released;

	public UpdateHelper(Activity activity, ApInfo info, String title, String versionName, boolean isForce) {
		this.info = info;
		this.title = title;
		this.versionName = versionName;
		this.isForce = isForce;
		restartDownload(activity);
	}

	public void restartDownload(final Activity activity) {
		// While a download thread is still alive, a second call keeps the existing dialog and
		// starts nothing.
		if (worker != null && worker.isAlive()) {
			return;
		}
		// Cleared so that a restart after a release can install again.
		released = false;
		dialog = new ProgressDialog(activity);
		dialog.setTitle(title == null ? versionName : title);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(100);
		// The dialog of a forced update can't be cancelled with back.
		dialog.setCancelable(!isForce);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				release(true);
			}
		});
		dialog.show();
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final File apk = DownloadService.download(info, new DownloadService.Progress() {
						@Override
						public void onProgress(final long done, final long total) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// The dialog is null once dismissed, and total is not positive
									// when the length is unknown, so no percentage is shown then.
									// The long product comes before the division: 512000 of
									// 2048000 gives 25.
									if (dialog != null && total > 0) {
										dialog.setProgress((int) (done * 100 / total));
									}
								}
							});
						}
					});
					handler.post(new Runnable() {
						@Override
						public void run() {
							dismiss();
							if (!released) {
								Utils.install(apk, activity);
							}
						}
					});
				} catch (IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							dismiss();
							if (!released) {
								Toast.makeText(activity, R.string.rb_app_update_download_fail, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
		worker.start();
	}

	public void release(boolean deleteFile) {
		released = true;
		dismiss();
		if (deleteFile && info.getFilePath() != null && info.getDownloadUrl() != null) {
			// This is the same name that download gives the finished file, so a cancel removes a
			// completed APK for this version.
			new File(info.getFilePath(), Utils.getFileNameFromUrl(info.getDownloadUrl(), info.getFileName())).delete();
		}
	}

	private void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Nulling the field makes later progress posts skip the dialog.
		dialog = null;
	}
}
