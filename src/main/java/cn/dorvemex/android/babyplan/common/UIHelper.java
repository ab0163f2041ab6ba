package cn.dorvemex.android.babyplan.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.ui.settings.RegardListScene;
import cn.dorvemex.android.babyplan.ui.settings.SetNotification;
import cn.dorvemex.android.babyplan.ui.settings.ShowWebScene;
import cn.dorvemex.android.babyplan.ui.settings.TdcScanScene;

import cn.dorvemex.android.babyplan.platformshare.PlatformShareActivity;
import cn.dorvemex.android.babyplan.ui.order.GrantsScene;

/**
 * Opens the app's screens with the extras each one reads.
 */
public class UIHelper {

	// ---- launch and accounts ----

	/** enterWay: 0 saved account and password, 1 the given account, 2 saved account, 5 saved account with the stored user cleared. */
	public static void showLoginScene(Context context, String account, int enterWay) {
		Intent intent = new Intent().setClassName(context, "cn.dorvemex.android.babyplan.ui.Login");
		intent.putExtra("account", account);
		intent.putExtra("enterWay", enterWay);
		context.startActivity(intent);
	}

	// ---- main screen and family circle ----


	// ---- show feed and reports ----


	// ---- commands ----

	/** The followers who may send commands to the current baby (a parent's menu). */
	public static void showGrantsScene(Context context) {
		context.startActivity(new Intent(context, GrantsScene.class));
	}


	// ---- settings, help and the activity page ----

	public static void showRegardListScene(Context context) {
		context.startActivity(new Intent(context, RegardListScene.class));
	}

	/** The search for a baby to follow; isBoth goes to it as its extra "isBoth". */
	public static void showSearchBabyScene(Context context, boolean isBoth) {
		Intent intent = new Intent().setClassName(context, "cn.dorvemex.android.babyplan.ui.settings.SearchBabyAccount");
		intent.putExtra("isBoth", isBoth);
		context.startActivity(intent);
	}

	public static void showSetNotificationScene(Context context) {
		context.startActivity(new Intent(context, SetNotification.class));
	}

	/** The help page (help_url in config.xml). */
	public static void showHelpScene(Context context) {
		showWebScene(context, context.getString(R.string.help_url), context.getString(R.string.settings_help_title));
	}

	/** The activity page (activity_url in config.xml). */
	public static void showShowWebScene(Context context) {
		showWebScene(context, context.getString(R.string.activity_url), context.getString(R.string.settings_activity_title));
	}

	private static void showWebScene(Context context, String url, String title) {
		Intent intent = new Intent(context, ShowWebScene.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	/** The QR screen: answers requestCode with the extras "result" (the code's text) and "isPic". */
	public static void showTdcScanScene(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, TdcScanScene.class), requestCode);
	}

	public static void ToastMessage(Context context, String msg) {
		ToastUtils.show(context, msg, Toast.LENGTH_SHORT);
	}


	// ---- share ----

	/** shareType 1 picture (picPath), 2 link (webUrl, with describe and title; picPath optional). */
	public static void showPlatformShareScene(Context context, int shareType, String picPath, String webUrl,
			String describe, String title) {
		Intent intent = new Intent(context, PlatformShareActivity.class);
		intent.putExtra("shareType", shareType);
		intent.putExtra("picPath", picPath);
		intent.putExtra("webUrl", webUrl);
		intent.putExtra("describe", describe);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

}
