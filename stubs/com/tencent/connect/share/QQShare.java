// Stand-in for the QQ open SDK's QQShare: hands the share request to the QQ app (another app, not
// here) by Intent; QQ's answer comes back to the activity and on through Tencent.onActivityResultData.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQShare {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final int REQUEST_QQ_SHARE = 10103;

	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
	public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;
	public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_EXT_INT = "cflag";
	public static final int SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 1;
	public static final int SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE = 2;

	private final QQToken token;

	public QQShare(Context context, QQToken token) {
		this.token = token;
	}

	/** Opens QQ's share screen with the params; without QQ the listener gets an error. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://share/to_fri"));
		intent.setPackage(QQ_PACKAGE);
		intent.putExtras(params);
		intent.putExtra("appId", token.getAppId());
		try {
			activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(-6, "未安装QQ", null));
		}
	}
}
