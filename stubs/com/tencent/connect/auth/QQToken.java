// Stand-in for the QQ open SDK's QQToken: the app id and the login the QQ app granted.
package com.tencent.connect.auth;

public class QQToken {
	private final String appId;
	private String accessToken;
	private String openId;
	private long expireTimeMillis;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	/** expiresIn: seconds from now, as the QQ app answers. */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		expireTimeMillis = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expireTimeMillis;
	}
}
