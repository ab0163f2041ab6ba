// Stand-in for the Tencent Weibo SDK's WeiboAPI: the Weibo service is not reachable from here, so
// a post does not go out; each request is answered on the main thread with a failed ModelResult.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {
	private final AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> mClass, int resultType) {
		answer(callback);
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude,
			Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback, Class<?> mClass, int resultType) {
		answer(callback);
	}

	private void answer(final HttpCallback callback) {
		final ModelResult result = new ModelResult();
		if (TextUtils.isEmpty(account.getAccessToken())) {
			result.setExpires(true);
			result.setError_message("未登录腾讯微博");
		} else {
			result.setError_message("腾讯微博服务无法连接");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
