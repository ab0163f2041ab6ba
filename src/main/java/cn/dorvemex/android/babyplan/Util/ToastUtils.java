package cn.dorvemex.android.babyplan.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread (SavePicThread reports from its worker thread);
 * the toast itself is always made and shown on the main thread.
 */
public class ToastUtils {
	/** The toast shown by show(), cancelled when the next one replaces it. */
	private static Toast sToast;

	/**
	 * Shows text, replacing the toast an earlier show() left on screen, so quick repeated messages
	 * do not queue up. duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
	 */
	public static void show(Context context, final String text, final int duration) {
		if (context == null || text == null) {
			return;
		}
		final Context appContext = context.getApplicationContext();
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (sToast != null) {
					sToast.cancel();
				}
				sToast = Toast.makeText(appContext, text, toDuration(duration));
				sToast.show();
			}
		});
	}

	public static void show(Context context, int resId, int duration) {
		if (context == null) {
			return;
		}
		show(context, context.getString(resId), duration);
	}

	/**
	 * Shows text in a toast of its own, without cancelling the one already on screen; it waits
	 * behind it instead.
	 */
	public static void showNotPause(Context context, final String text, final int duration) {
		if (context == null || text == null) {
			return;
		}
		final Context appContext = context.getApplicationContext();
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, text, toDuration(duration)).show();
			}
		});
	}

	public static void showNotPause(Context context, int resId, int duration) {
		if (context == null) {
			return;
		}
		showNotPause(context, context.getString(resId), duration);
	}

	private static int toDuration(int duration) {
		return duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
