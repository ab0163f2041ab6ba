// Stand-in for the Tencent Weibo SDK's OnAuthListener: the Tencent Weibo app's answer to a login.
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
	void onWeiBoNotInstalled();

	void onAuthFail(int result, String err);

	void onAuthPassed(String name, WeiboToken token);
}
