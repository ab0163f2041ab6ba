/*
 * Starts a Tencent Weibo share from PlatformShareActivity. After logging a click statistic, it
 * reuses an access token saved under ACCESS_TOKEN; otherwise it registers an auth listener and
 * starts the Tencent Weibo login. A passed login saves the token and, like the saved-token path,
 * calls change2ShareScene with 2. A missing app or a failed login shows a toast and closes the
 * share screen.
 */
package cn.dorvemex.android.babyplan.platformshare;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.R;

import com.tencent.stat.StatService;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import java.util.Properties;

/**
 * 分享到腾讯微博：有登录就进入微博编写界面，没有就先让腾讯微博登录。
 * The share content goes on from PlatformShareActivity's fields through change2ShareScene.
 */
public class ShareTxWeibo {

	private static final long APP_ID = 0L;
	private static final String APP_SECRET = "YOUR_TX_WEIBO_APP_SECRET";
	private static final String KEY_ACCESS_TOKEN = "ACCESS_TOKEN";
	/** Set when the login was handed to Tencent Weibo: coming back closes the share screen. */
	public boolean isClickTXWeibo = false;
	private Context mContext;
	private PlatformShareActivity pActivity;

	public ShareTxWeibo(Context context) {
		mContext = context;
		pActivity = (PlatformShareActivity) context;
	}

	public void share(int shareType, String picPath, String webUrl, String describe, Properties prop) {
		StatService.trackCustomKVEvent(mContext, "clickShareTxWeibo", prop);
		String token = Util.getSharePersistent(mContext, KEY_ACCESS_TOKEN);
		if (!TextUtils.isEmpty(token)) {
			pActivity.change2ShareScene(token, 2);
			return;
		}
		// Each of the three callbacks unregisters first, so one login attempt leaves no
		// registration behind whichever way it ends.
		AuthHelper.register(mContext, APP_ID, APP_SECRET, new OnAuthListener() {
			@Override
			public void onWeiBoNotInstalled() {
				AuthHelper.unregister(mContext);
				Toast.makeText(mContext, mContext.getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
				pActivity.exitActivity();
			}

			@Override
			public void onAuthFail(int result, String err) {
				AuthHelper.unregister(mContext);
				Toast.makeText(mContext, mContext.getString(R.string.share_failed) + err, Toast.LENGTH_SHORT).show();
				pActivity.exitActivity();
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				AuthHelper.unregister(mContext);
				Util.saveSharePersistent(mContext, KEY_ACCESS_TOKEN, token.accessToken);
				pActivity.change2ShareScene(token.accessToken, 2);
			}
		});
		// Set before auth is called, because auth hands control to Tencent Weibo, and the flag
		// must already be true when the screen comes back.
		isClickTXWeibo = true;
		AuthHelper.auth(mContext, "");
	}
}
