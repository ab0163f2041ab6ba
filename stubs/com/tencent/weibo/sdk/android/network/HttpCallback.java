// Stand-in for the Tencent Weibo SDK's HttpCallback: the answer to a Weibo API request.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object object);
}
