package cn.dorvemex.android.babyplan.common;

import android.content.Context;
import android.content.Intent;

import cn.dorvemex.android.babyplan.platformshare.PlatformShareActivity;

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


	// ---- settings, help and the activity page ----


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
