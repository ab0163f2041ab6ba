// Stand-in for the Tencent Weibo SDK's AccountModel: the access token a request is made with.
package com.tencent.weibo.sdk.android.model;

public class AccountModel {
	private String accessToken;

	public AccountModel(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
