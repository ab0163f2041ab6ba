/*
 * Sends a share request to QQ or QZone for the hosting PlatformShareActivity, which supplies the
 * content fields (shareType, picPath, webUrl, title, describe) and is closed through exitActivity
 * when the flow ends. share stores the analytics properties, records a click event, builds a
 * result listener and hands off to shareToQQWithoutLogin. That method builds a Bundle from the
 * activity's fields and passes it to Tencent.shareToQQ. A second chain, onQqLogin → login →
 * initOpenidAndToken → shareToQQ → doShareToQQ, first makes sure a QQ session exists. The
 * iUiListener field holds whichever listener was set last and is exposed through getiUiListener.
 */
package cn.dorvemex.android.babyplan.platformshare;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.StringUtils;

import com.tencent.connect.share.QQShare;
import com.tencent.stat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Properties;

import org.json.JSONObject;

/**
 * <p/>
 * Description: 分享到QQ
 */
public class ShareQQ {

    private static final String TAG = "lqn-ShareQQ";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private Tencent mTencent;
    private QQShare mQQShare = null;
    private Context mContext;

    /**
     * Set by onQqLogin so that initOpenidAndToken, which runs later from the login callback, still
     * knows whether to target QZone.
     */
    private boolean isShareToQZone;

    /**
     * Replaced by share and again by login when a session is missing, so the getter returns the
     * listener of whichever step ran last.
     */
    private IUiListener iUiListener;

    /**
     * Analytics properties passed into share and reused by doShareToQQ to tag the success event.
     */
    private Properties prop;
    /**
     * The context must be a PlatformShareActivity, because the cast here throws otherwise. The
     * same object serves as mContext for toasts and strings and as pActivity for share content.
     */
    public ShareQQ(Context context) {
        mContext = context;
        pActivity = (PlatformShareActivity)mContext;
    }

    private PlatformShareActivity pActivity;
    /**
     * 分享到指定的地方
     */
    public void share(boolean isShareToQZone,Properties prop) {
        this.prop = prop;
        // Recorded before any SDK call, so it counts every attempt, including ones that later
        // fail.
        StatService.trackCustomKVEvent(mContext,"clickShareQq",prop);
        // Each of the three outcomes ends with exitActivity, so the host screen closes whether the
        // user cancels, succeeds or hits an error.
        iUiListener = new IUiListener() {

            @Override
            public void onCancel() {
                Log.d(TAG, "Share to QQ cancel");
                exitActivity();
            }

            @Override
            public void onComplete(Object response) {
                Log.d(TAG, "Share to QQ success");
                Toast.makeText(mContext,
                        mContext.getString(R.string.share_success), Toast.LENGTH_SHORT).show();
                exitActivity();
            }

            @Override
            public void onError(UiError e) {
                Log.e(TAG, "Share to QQ error=" + e);
                Toast.makeText(mContext,
                        mContext.getString(R.string.share_failed) + e.errorMessage,
                        Toast.LENGTH_SHORT).show();
                exitActivity();
            }
        };
        shareToQQWithoutLogin(isShareToQZone);
    }

    /**
     * Creates the SDK instance and shows a failure toast and closes when it is null. Otherwise it
     * shares at once if a session already exists, or starts the login flow and lets its callback
     * continue.
     */
    private void onQqLogin(boolean isShareToQZone) {
        this.isShareToQZone = isShareToQZone;
        mTencent = Tencent.createInstance(QQ_APP_ID, mContext);
        if (mTencent == null) {
            Toast.makeText(mContext, mContext.getString(R.string.share_failed),
                    Toast.LENGTH_SHORT).show();
            exitActivity();
        } else {
            // login returns true only for an already valid session. On false the login dialog has
            // been started and the share resumes from initOpenidAndToken.
            if (login()) {
                shareToQQ(isShareToQZone);
                // Closes the host right after starting the share, without waiting for
                // doShareToQQ's listener.
                exitActivity();
            }
        }
    }
    /**
     * 登录，授权
     */
    private boolean login() {
        // With a valid session no listener is installed and nothing is launched; the caller
        // proceeds directly.
        if (!mTencent.isSessionValid()) {
            iUiListener = new IUiListener() {
                @Override
                public void onCancel() {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.share_canceled),
                            Toast.LENGTH_SHORT).show();
                    exitActivity();
                }

                @Override
                public void onComplete(Object response) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.share_login_success),
                            Toast.LENGTH_SHORT).show();
                    // The response is cast to JSONObject; a different type would throw
                    // ClassCastException here, outside initOpenidAndToken's try block.
                    initOpenidAndToken((JSONObject) response);
                }

                @Override
                public void onError(UiError e) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.share_failed) ,
                            Toast.LENGTH_SHORT).show();
                    exitActivity();
                }
            };
            mTencent.login((PlatformShareActivity) mContext, "all", iUiListener);
            return false;
        }
        return true;
    }

    /**
     * getString throws when any of the three keys is missing, and the catch turns that into a
     * failure toast. The share proceeds only when token, expiry and openid are all non-empty.
     * exitActivity runs after every branch.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                shareToQQ(isShareToQZone);
            }else {
                Toast.makeText(mContext, mContext.getString(R.string.share_failed),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.share_failed),
                    Toast.LENGTH_SHORT).show();
        }
        exitActivity();
    }

    private void shareToQQ(boolean isShareToQZone) {
        mQQShare = new QQShare(mContext, mTencent.getQQToken());
        if (mQQShare == null) {
            Toast.makeText(mContext, mContext.getString(R.string.share_failed), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Bundle params = new Bundle();
            // Starts at 0 and receives exactly one QZone bit below.
            int extraFlag = 0x00;
            // shareType 1 is a picture share that needs only the local image path. 2 is a link
            // share with URL, title and summary, with the image added only when a path is present.
            // Any other value leaves the share type unset.
            if(pActivity.shareType == 1){
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, pActivity.picPath);

            }else if(pActivity.shareType == 2){
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, pActivity.webUrl);
                params.putString(QQShare.SHARE_TO_QQ_TITLE, pActivity.title);
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, pActivity.describe);
                if(! StringUtils.isEmpty(pActivity.picPath)){
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, pActivity.picPath);
                }
            }
            // A QQ share hides the QZone option; a QZone share sets the flag that opens QZone
            // directly.
            if (!isShareToQZone) {
                extraFlag |= QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE;
            } else {
                extraFlag |= QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN;
            }
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, extraFlag);
            doShareToQQ(params);
        }
    }

    /**
     * This listener only shows toasts and records shareQqSuc on success. It does not call
     * exitActivity, because onQqLogin and initOpenidAndToken already close the host.
     */
    private void doShareToQQ(final Bundle params) {
        mQQShare.shareToQQ((PlatformShareActivity) mContext, params, new IUiListener() {

            @Override
            public void onCancel() {
                Toast.makeText(mContext,
                        mContext.getString(R.string.share_canceled), Toast.LENGTH_SHORT)
                        .show();

            }

            @Override
            public void onComplete(Object response) {
                StatService.trackCustomKVEvent(mContext,"shareQqSuc",prop);
                Toast.makeText(mContext,
                        mContext.getString(R.string.share_success), Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onError(UiError e) {
                Toast.makeText(
                        mContext,
                        mContext.getString(R.string.share_failed) + e.errorMessage,
                        Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * 实现和onQqLogin相同的逻辑，只是没有登录的步骤
     */
    private void shareToQQWithoutLogin(boolean isShareToQZone) {
        mTencent = Tencent.createInstance(QQ_APP_ID, mContext);
        if (mTencent == null) {
            Toast.makeText(mContext, mContext.getString(R.string.share_failed),
                    Toast.LENGTH_SHORT).show();
            exitActivity();
        }else {
            // The Bundle is built the same way as in shareToQQ, but it goes to Tencent.shareToQQ
            // without a session check or QQToken.
            Bundle params = new Bundle();
            int extraFlag = 0x00;
            if(pActivity.shareType == 1){
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, pActivity.picPath);

            }else if(pActivity.shareType == 2){
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, pActivity.webUrl);
                params.putString(QQShare.SHARE_TO_QQ_TITLE, pActivity.title);
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, pActivity.describe);
                if(! StringUtils.isEmpty(pActivity.picPath)){
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, pActivity.picPath);
                }
            }
            if (!isShareToQZone) {
                extraFlag |= QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE;
            } else {
                extraFlag |= QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN;
            }
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, extraFlag);
            // Uses the listener created in share, so the result closes the host activity.
            mTencent.shareToQQ((PlatformShareActivity) mContext, params, iUiListener);
        }


    }

    private void exitActivity() {
        ((PlatformShareActivity) mContext).exitActivity();
    }

    /**
     * Returns null until share or login has run.
     */
    public IUiListener getiUiListener() {
        return iUiListener;
    }
}
