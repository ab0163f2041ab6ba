package cn.dorvemex.android.babyplan.common;

import android.content.Context;
import android.content.Intent;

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

	/** The search for a baby to follow; isBoth goes to it as its extra "isBoth". */
	public static void showSearchBabyScene(Context context, boolean isBoth) {
		Intent intent = new Intent().setClassName(context, "cn.dorvemex.android.babyplan.ui.settings.SearchBabyAccount");
		intent.putExtra("isBoth", isBoth);
		context.startActivity(intent);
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
