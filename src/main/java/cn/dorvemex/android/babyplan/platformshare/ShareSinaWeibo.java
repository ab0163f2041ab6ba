/*
 * Starts a Sina Weibo share from PlatformShareActivity. It logs a click statistic, then reuses a
 * kept token while its session is valid, or else runs an SSO login and saves a valid new token.
 * Each success calls change2ShareScene with the token and 1. Each failure or cancel shows a toast
 * and closes the share screen. The activity must pass its result to authCallBack so the login can
 * finish.
 */
package cn.dorvemex.android.babyplan.platformshare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.R;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.stat.StatService;

import java.util.Properties;

/**
 * 分享到新浪微博：有登录就进入微博编写界面，没有就先让微博登录。
 * The login's answer comes back through PlatformShareActivity.onActivityResult to authCallBack.
 */
public class ShareSinaWeibo {

	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "YOUR_WEIBO_REDIRECT_URL";
	private static final String SCOPE = "all";
	private Context mContext;
	private PlatformShareActivity pActivity;
	private SsoHandler mSsoHandler;

	public ShareSinaWeibo(Context context) {
		mContext = context;
		// The context must be a PlatformShareActivity, or this cast throws ClassCastException.
		pActivity = (PlatformShareActivity) context;
	}

	public void share(Properties prop) {
		StatService.trackCustomKVEvent(mContext, "clickShareSinaWeibo", prop);
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(mContext);
		if (token.isSessionValid()) {
			pActivity.change2ShareScene(token.getToken(), 1);
			return;
		}
		// Kept in a field so authCallBack can hand the login result to it; it stays null when the
		// kept token was still valid.
		mSsoHandler = new SsoHandler(pActivity, new WeiboAuth(mContext, APP_KEY, REDIRECT_URL, SCOPE));
		mSsoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				// Only a valid token is saved, so a rejected login leaves the values already kept
				// unchanged.
				if (token.isSessionValid()) {
					AccessTokenKeeper.writeAccessToken(mContext, token);
					pActivity.change2ShareScene(token.getToken(), 1);
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
					pActivity.exitActivity();
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(mContext, mContext.getString(R.string.share_failed) + e.getMessage(),
						Toast.LENGTH_SHORT).show();
				pActivity.exitActivity();
			}

			@Override
			public void onCancel() {
				Toast.makeText(mContext, mContext.getString(R.string.share_canceled), Toast.LENGTH_SHORT).show();
				pActivity.exitActivity();
			}
		});
	}

	/**
	 * Does nothing before a login has started here, because mSsoHandler is still null then.
	 */
	public void authCallBack(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
