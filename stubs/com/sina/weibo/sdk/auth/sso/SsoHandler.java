// Stand-in for the Sina Weibo SDK's SsoHandler: asks the Weibo app (another app, not here) for a
// login by Intent; its answer, handed to authorizeCallBack, goes to the listener.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	public static final int REQUEST_CODE_SSO_AUTH = 32973;

	private final Activity activity;
	private final WeiboAuth auth;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.activity = activity;
		this.auth = auth;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent intent = new Intent("com.sina.weibo.remotessoservice");
		intent.setPackage("com.sina.weibo");
		intent.putExtra("appKey", auth.getAppKey());
		intent.putExtra("redirectUri", auth.getRedirectUrl());
		intent.putExtra("scope", auth.getScope());
		intent.putExtra("packagename", activity.getPackageName());
		try {
			activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
		} catch (ActivityNotFoundException e) {
			listener.onWeiboException(new WeiboException("未安装微博"));
		}
	}

	/** RESULT_OK with an "error" extra fails, RESULT_OK otherwise hands the extras on, else cancel. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
			return;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onCancel();
		} else if (data.getStringExtra("error") != null) {
			listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
		} else {
			listener.onComplete(data.getExtras());
		}
	}
}
