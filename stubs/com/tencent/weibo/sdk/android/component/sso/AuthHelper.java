// Stand-in for the Tencent Weibo SDK's AuthHelper: asks the Tencent Weibo app (another app, not
// here) for a login by Intent; the app answers with a broadcast to this package, passed to the listener.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AuthHelper {
	public static final String ACTION_AUTH = "com.tencent.sso.AUTH";

	private static long appId;
	private static OnAuthListener listener;
	private static BroadcastReceiver receiver;

	/** Answer extras: "access_token", "expires_in", "openid", "name"; or "error_code", "error_msg". */
	public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
		AuthHelper.appId = appId;
		AuthHelper.listener = listener;
		unregister(context);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				String accessToken = intent.getStringExtra("access_token");
				if (accessToken == null) {
					AuthHelper.listener.onAuthFail(intent.getIntExtra("error_code", -1), intent.getStringExtra("error_msg"));
					return;
				}
				WeiboToken token = new WeiboToken();
				token.accessToken = accessToken;
				token.expiresIn = intent.getLongExtra("expires_in", 0);
				token.openID = intent.getStringExtra("openid");
				AuthHelper.listener.onAuthPassed(intent.getStringExtra("name"), token);
			}
		};
		context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ACTION_AUTH));
	}

	public static void unregister(Context context) {
		if (receiver != null) {
			context.getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public static boolean auth(Context context, String extra) {
		Intent intent = new Intent("com.tencent.weibo.sso.REQUEST");
		intent.setPackage("com.tencent.WBlog");
		intent.putExtra("appid", appId);
		intent.putExtra("pkg", context.getPackageName());
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			listener.onWeiBoNotInstalled();
			return false;
		}
	}
}
