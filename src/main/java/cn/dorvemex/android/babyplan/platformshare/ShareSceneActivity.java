/*
 * Provides the screen where the user edits and sends a post to Sina Weibo (platform 1) or Tencent
 * Weibo (platform 2), optionally with an image loaded from picPath. onCreate reads the intent
 * extras, puts describe into the edit box and starts DecodePic on a background thread. That thread
 * posts DECODE_SUC or DECODE_FAIL to mHandler, which shows the image on the main thread and sets
 * decodeSuc. The share button goes through clickShare to share2SinaWeibo or share2TxWb. Both
 * reject a post with no text and no image, reject more than 140 characters, append webUrl for link
 * shares, and post with or without the bitmap. Sina results arrive in mListener and Tencent
 * results in onResult, and both end with finish.
 */
package cn.dorvemex.android.babyplan.platformshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.ui.BaseActivity;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.stat.StatService;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.Properties;

/**
 * <p/>
 * Description: 腾讯微博或者新浪微博，均使用这个界面完成微博的编写及发送
 */
public class ShareSceneActivity extends BaseActivity implements View.OnClickListener, HttpCallback {

    private String tag = "lqn-ShareSceneActivity";

    private ImageView thumbView;
    private ImageView imageView;
    private RelativeLayout wardLayout;

    /**
     * The back key reads this flag to close the enlarged image before leaving the screen.
     */
    private boolean isShowBigPic;// 是否显示大图

    private Bitmap bitmap;

    /**
     * These are message codes for mHandler. DELAY_TIME is a code, not a duration; the delay itself
     * is the 500 ms sleep in DelayTimeThread.
     */
    private static int DECODE_SUC = 1;
    private static int DECODE_FAIL = 2;
    private static int DELAY_TIME = 3;

    /**
     * clickThumb checks this flag, so the enlarged view opens only after a successful decode.
     */
    private boolean decodeSuc;// 图片是否解析成功

    private String picPath;// 图片路径
    public int shareType;
    public String webUrl;
    public String title;
    public String describe;
    private int platform;// 分享平台 1-->新浪微博分享 2-->腾讯微博分享
    /**
     * This is the Tencent Weibo access token from the intent; the Sina path reads its own token
     * from AccessTokenKeeper instead.
     */
    private String token;
    // 微博编辑区域
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.platformshare_txwb_scene);
        Button backButton = (Button) findViewById(R.id.back_id);
        Button shareButton = (Button) findViewById(R.id.share_id);
        editText = (EditText) findViewById(R.id.edit_id);
        thumbView = (ImageView) findViewById(R.id.thumb_id);
        imageView = (ImageView) findViewById(R.id.image_id);
        wardLayout = (RelativeLayout) findViewById(R.id.wardlayout_id);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        thumbView.setOnClickListener(this);
        wardLayout.setOnClickListener(this);
        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        picPath = intent.getStringExtra("picPath");
        // The default is -1, which matches neither branch of clickShare, so the share button then
        // does nothing.
        platform = intent.getIntExtra("platform", -1);
        // 若未指定,默认是图片分享
        shareType =  intent.getIntExtra("shareType",1);
        webUrl = intent.getStringExtra("webUrl");
        title = intent.getStringExtra("title");
        describe = intent.getStringExtra("describe");
        editText.setText(describe);
        // 若是网页分享，修改title，并显示网页分享的图标
        if(shareType == 2){
            TextView tvTitle = (TextView)findViewById(R.id.title);
            tvTitle.setText(R.string.share_web);
            findViewById(R.id.web_signal).setVisibility(View.VISIBLE);
        }
        // bitmap stays null until DecodePic assigns it, so a share tapped before decoding ends
        // goes out as text only.
        new DecodePic().start();
    }

    /**
     * Handles Sina responses. A body starting with {"statuses" is parsed as a status list. One
     * starting with {"created_at" is a newly created post and counts as success. Anything else is
     * shown raw. Every response, even an empty one, ends the screen.
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                LogUtil.i(tag, response);
                if (response.startsWith("{\"statuses\"")) {
                    // 调用 StatusList#parse 解析字符串成微博列表对象
                    StatusList statuses = StatusList.parse(response);
                    if (statuses != null && statuses.total_number > 0) {
                        Toast.makeText(
                                ShareSceneActivity.this,
                                "\u83b7\u53d6\u5fae\u535a\u4fe1\u606f\u6d41\u6210\u529f, \u6761\u6570: "
                                        + statuses.statusList.size(), Toast.LENGTH_LONG).show();
                    }
                } else if (response.startsWith("{\"created_at\"")) {
                    // 调用 Status#parse 解析字符串成微博对象
                    Status.parse(response);
                    Properties prop = new Properties();
                    prop.setProperty("sharePic","sharePic");
                    // The success event carries a fixed sharePic property, the same one onResult
                    // uses for Tencent.
                    StatService.trackCustomKVEvent(ShareSceneActivity.this,"shareSinaWeiboSuc",prop);
                    Toast.makeText(
                            ShareSceneActivity.this,
                            ShareSceneActivity.this.getString(R.string.share_success),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ShareSceneActivity.this, response, Toast.LENGTH_LONG).show();
                }
            }
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            LogUtil.e(tag, e.getMessage());
            // The exception message is parsed into ErrorInfo and shown, and the screen still
            // closes.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(ShareSceneActivity.this, info.toString(), Toast.LENGTH_LONG).show();
            finish();
        }
    };

    private Oauth2AccessToken mAccessToken;
    private StatusesAPI mStatusesAPI;

    /**
     * 通过新浪微博分享
     */
    public void share2SinaWeibo() {
        // The stored token is read anew on each share.
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        mStatusesAPI = new StatusesAPI(mAccessToken);
        Log.w(tag, "--------------------share to sina weibo");
        String content = editText.getText().toString();
        // The 140-character check runs before webUrl is appended at the link-share step. For
        // example, 130 typed characters plus a 30-character URL send 160.
        if ("".equals(content) && bitmap == null) {
            // 文字和图片都没有，
            Toast.makeText(this, getString(R.string.share_fail_no_content), Toast.LENGTH_SHORT)
                    .show();
            return;
        }else if(content.length()>140){
            Toast.makeText(this, getString(R.string.share_fail_more_word), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Only picture shares swap empty text for the default pic_share_txt, and only when an
        // image is attached. A shareType other than 1 or 2 sends nothing, yet the delayed finish
        // below still runs.
        if(shareType == 1){
            if (bitmap == null) {
                // 不包含图片的消息
                mStatusesAPI.update(content, null, null, mListener);
           }else {
                // 含有图片的消息，文字为空时使用默认文字
                if ("".equals(content)) {
                   content = getString(R.string.pic_share_txt);
                }
                mStatusesAPI.upload(content, bitmap, null, null, mListener);
            }
        }else if(shareType == 2){
            // Joined with no separator. A null webUrl appends the text "null", following Java
            // string concatenation.
            content = content+webUrl ;
            if(bitmap  == null){
                mStatusesAPI.update(content, null, null, mListener);
            }else {
                mStatusesAPI.upload(content, bitmap, null, null, mListener);
            }
        }

        // Closes the screen 500 ms later through mHandler, whatever the request outcome. mListener
        // also calls finish when the response arrives.
        new DelayTimeThread().start();
    }

    private void share2TxWb() {
        // Access Token
        AccountModel account = new AccountModel(token);
        // 用Access Token实例化微博API
        WeiboAPI weiboAPI = new WeiboAPI(account);
        // 获得输入框内容
        String content = editText.getText().toString();
        if ("".equals(content) && bitmap == null) {
            // 文字和图片都没有，
            Toast.makeText(this, getString(R.string.share_fail_no_content), Toast.LENGTH_SHORT)
                    .show();
            return;
        }else if(content.length()>140){
            Toast.makeText(this, getString(R.string.share_fail_more_word), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // 请求的参数
        double longitude = 0;
        double latitude = 0;
        Location mLocation = Util.getLocation(this);
        // 位置信息
        if (mLocation != null) {
            longitude = mLocation.getLongitude();
            latitude = mLocation.getLatitude();
        }
        //分享图片
        if(shareType == 1){
            // Picture shares use addPic when the image decoded and addWeibo otherwise; link shares
            // pick the same way after appending the URL.
            if (bitmap != null) {
                // 发表带图片的微博
                weiboAPI.addPic(this, content, "json", longitude, latitude, bitmap, 1, 0, this,
                        null, 4);
            } else {
                // 发表一条微博
                weiboAPI.addWeibo(this, content, "json", longitude, latitude, 1, 0, this, null,
                        4);
            }
        }//分享网页
        else if(shareType == 2){
            content = content+webUrl ;
            if(bitmap  == null){
                // 发表一条微博
                weiboAPI.addWeibo(this, content, "json", longitude, latitude, 1, 0, this, null,
                        4);
            }else {
                weiboAPI.addPic(this, content, "json", longitude, latitude, bitmap, 1, 0, this,
                        null, 4);
            }
        }
        // finish runs right after the request is issued. onResult later shows the outcome and
        // calls finish again.
        finish();
    }

    // 分享到腾讯微博的请求结果，也在这里处理
    @Override
    public void onResult(Object object) {
        // A null result skips every toast, but the screen still closes.
        if (object != null) {
            ModelResult result = (ModelResult) object;
            // An expired token shows the server's message. Otherwise success records
            // shareTxWeiboSuc, and a failure shows the error message.
            if (result.isExpires()) {
                Toast.makeText(this, result.getError_message(), Toast.LENGTH_SHORT).show();
            } else {
                if (result.isSuccess()) {
                    Properties prop = new Properties();
                    prop.setProperty("sharePic","sharePic");
                    StatService.trackCustomKVEvent(this,"shareTxWeiboSuc",prop);
                    Toast.makeText(this, getString(R.string.share_success), Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(this, ((ModelResult) object).getError_message(),
                            4000).show();
                }
            }
        }
        finish();
    }

    private void clickShare() {
        // Platforms 1 and 2 are the only ones handled.
        if (platform== 1) {
            share2SinaWeibo();
        } else if (platform== 2) {
            share2TxWb();
        }
    }

    private void clickThumb() {
        if (decodeSuc) {
            isShowBigPic = true;
            wardLayout.setVisibility(View.VISIBLE);
        }
    }

    private void clickWard() {
        isShowBigPic = false;
        wardLayout.setVisibility(View.INVISIBLE);
    }

    private void exitShareScene() {
        Toast.makeText(this, getString(R.string.share_canceled), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed. The first press closes an open enlarged image and the next
        // press cancels the share. Other keys go to the superclass.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (isShowBigPic) {
                    clickWard();
                } else {
                    exitShareScene();
                }
                break;
            }
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        try
        {
            // Hides the keyboard before handling any tap. getCurrentFocus can return null, and the
            // resulting exception is caught so the tap is still handled.
            InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch(Exception e){
            e.printStackTrace();
        }
        switch (v.getId()) {
            case R.id.share_id:
                clickShare();
                break;
            case R.id.thumb_id:
                clickThumb();
                break;
            case R.id.back_id:
                exitShareScene();
                break;
            case R.id.wardlayout_id:
                clickWard();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the decoded image when the screen is destroyed. Clearing the field keeps later
        // code from reusing the recycled bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Gives the Sina request 500 ms before the screen closes, posting DELAY_TIME so finish runs on
     * the handler's thread.
     */
    private class DelayTimeThread extends Thread {

        @Override
        public void run() {
            try {
                sleep(500);
                mHandler.sendEmptyMessage(DELAY_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes picPath off the main thread. decodeFile returns null when the file can't be decoded,
     * which is reported as DECODE_FAIL.
     */
    private class DecodePic extends Thread {

        @Override
        public void run() {
            bitmap = BitmapFactory.decodeFile(picPath);
            int what = 0;
            if (bitmap != null) {
                what = DECODE_SUC;
            } else {
                what = DECODE_FAIL;
            }
            Message msg = new Message();
            msg.what = what;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Created during field initialisation with the no-argument constructor, so it runs on the
     * thread that built the activity. The views are touched only here, not in the decoding thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DECODE_SUC) {
                decodeSuc = true;
                thumbView.setImageBitmap(bitmap);
                imageView.setImageBitmap(bitmap);
                thumbView.setVisibility(View.VISIBLE);
            } else if (msg.what == DECODE_FAIL) {
                decodeSuc = false;
            } else if (msg.what == DELAY_TIME) {
                finish();
            }
        }
    };
}
