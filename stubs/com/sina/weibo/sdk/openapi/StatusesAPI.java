// Stand-in for the Sina Weibo SDK's StatusesAPI: the Weibo service is not reachable from here, so
// a post does not go out; each request is answered on the main thread with an error saying so.
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		answer("statuses/update", listener);
	}

	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		answer("statuses/upload", listener);
	}

	private void answer(String request, final RequestListener listener) {
		final String error = token == null || !token.isSessionValid()
				? "{\"error\":\"未登录微博\",\"error_code\":\"21301\",\"request\":\"" + request + "\"}"
				: "{\"error\":\"微博服务无法连接\",\"error_code\":\"10001\",\"request\":\"" + request + "\"}";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException(error));
			}
		});
	}
}
