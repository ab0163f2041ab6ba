// Stand-in for the QQ open SDK's entry point: QQ is another app (not here); requests go to it by
// Intent, and its answer, handed to onActivityResultData, goes to the caller's listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final int REQUEST_LOGIN = 11101;

	private final Context context;
	private final QQToken token;

	private Tencent(String appId, Context context) {
		this.context = context;
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	/** Asks the QQ app to log in; it answers with access_token, expires_in and openid. */
	public int login(Activity activity, String scope, IUiListener listener) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://login"));
		intent.setPackage(QQShare.QQ_PACKAGE);
		intent.putExtra("appId", token.getAppId());
		intent.putExtra("scope", scope);
		try {
			activity.startActivityForResult(intent, REQUEST_LOGIN);
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(-6, "未安装QQ", null));
		}
		return 0;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		new QQShare(context, token).shareToQQ(activity, params, listener);
	}

	/**
	 * Passes the QQ app's answer to the listener: RESULT_OK with "key_error_code" 0 (or none) and
	 * the JSON in "key_response" completes; another code is an error; anything else is a cancel.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if ((requestCode != REQUEST_LOGIN && requestCode != QQShare.REQUEST_QQ_SHARE) || listener == null) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onCancel();
			return true;
		}
		int code = data.getIntExtra("key_error_code", 0);
		String response = data.getStringExtra("key_response");
		if (code != 0) {
			listener.onError(new UiError(code, data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
			return true;
		}
		try {
			listener.onComplete(new JSONObject(response == null ? "{}" : response));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, "QQ的应答无法解析", response));
		}
		return true;
	}
}
