/*
 * Shows a profile screen either for the signed-in user or for another chat user or baby, chosen by
 * the "userInfo" extra (the literal "user" or a ChatUserInfo JSON string) together with the "mode"
 * extra. On the user's own profile it lets them pick a new avatar (camera or gallery, then crop,
 * then upload) and edit their nickname. For other people it shows add, follow, chat and delete
 * actions, edits a remark name, and can show a QR card for babies. setupView must run first
 * because it inflates the layout and binds every view field that later handlers use. The editor
 * overlay, the enlarged QR view, the pending image paths and the progress dialog are all fields
 * shared by many asynchronous callbacks.
 */
package cn.dorvemex.android.babyplan.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.FileUtils;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.Util.UserUtils;
import cn.dorvemex.android.babyplan.Util.YiImageUtil;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.BpPrefsKeeper;
import cn.dorvemex.android.babyplan.bean.ChatUserInfo;
import cn.dorvemex.android.babyplan.bean.CurrentUserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.AlertDialog;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.MessageMutiDialog;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.common.TipsDialog;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;
import cn.dorvemex.android.babyplan.widget.SmoothImageView;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.BabyBaseApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import cn.dorvemex.timchat.TIMHelper;
import cn.dorvemex.timchat.activity.TIMChatActivity;
import cn.dorvemex.im.event.FriendshipProxyEvent;
import cn.dorvemex.timchat.presenter.FriendshipManagerPresenter;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMDelFriendType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMValueCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserInfoScene extends BActivity implements View.OnClickListener {
    private static final String TAG = "lqn-" + UserInfoScene.class.getSimpleName();

    private Context context;
    private String avatarUrl;
    /**
     * Text shown as the account and appended to BabyBaseApi.TDC_URL for the QR code: a baby's
     * numeric id, another user's phone, or the signed-in user's user name.
     */
    private String account = "";
    /**
     * Identifier of the viewed person, used for friend, remark and chat calls; it stays "" on the
     * user's own profile because only the JSON branch of setupView assigns it.
     */
    private String hxUsername = "";
    /**
     * Nickname shown under the avatar; on the own profile the editor is refilled with it each time
     * the editor opens.
     */
    private String oldNickName;
    /**
     * Remark name of another user, read through UserUtils.getShowNick; always "" on the own
     * profile.
     */
    private String remark;
    /**
     * Photo source: the camera output file or the resolved gallery file. It is saved in
     * onSaveInstanceState so the camera round trip survives the activity being recreated.
     */
    private String photoPath;
    /**
     * Output file handed to the cropper; also the fallback source when the crop result carries an
     * action or no Uri.
     */
    private String cropOutPath;
    /**
     * File the cropped image is read from. It is deleted once its pixels have been saved into
     * avatarPath.
     */
    private String cropPath;
    /**
     * Temporary avatar file that is uploaded by clickEnter. After a successful upload it is
     * renamed away; otherwise onDestroy deletes it, unless the screen is only being recreated.
     */
    private String avatarPath;

    private EditText nickEditText;
    /**
     * True only between the end of the editor's slide-in and the start of its slide-out; the home
     * button uses it to close the editor instead of leaving the screen.
     */
    private boolean isShowingModifyNickname;
    private TipsDialog tipsDialog;
    private MyApplication myApplication;
    private BroadcastReceiver broadcastReceiver;
    private ImageButton modifyButton;
    private TextView nickTextView;
    private RemindDialog remindDialog;
    private TextView remarkTextView;
    private ImageView babyQrImageView;
    private ImageButton modifyRemarkBtn;
    private LinearLayout remarkLayout;

    private RelativeLayout modifyLayout; //修改昵称布局

    private ImageView avatarView; //头像

    private ImageView roundAvatarView; //圆形头像

    private RelativeLayout bigTdcLayout;

    private SmoothImageView bigTdcImageView; //二维码图片



    /**
     * Editor state: 0 hidden, 2 animating, 1 fully shown. Clicks open the editor only from 0, and
     * back presses act only on 1 or when everything is at 0.
     */
    private int isShowModifyLayout; //是否显示修改布局
    /**
     * Same three states for the enlarged QR view: 1 after the transform-in completes, 0 after it
     * is hidden, 2 while a transform is running.
     */
    private int isShowBigTdc; //是否显示大二维码

    /**
     * Recomputed by setupView, which leaves it true only when the userInfo extra equals "user".
     */
    private boolean isUserInfoScene = true; //是否为个人资料页

    /**
     * Entry mode from the intent: 1 follow a baby, 2 add a searched user, 3 opened from the
     * contact list. It defaults to -1 when the extra is missing, and then no action button is
     * shown.
     */
    private int mode = 0;

    private String owner;

    /**
     * Cropped avatar, downscaled to fit 100 by 100; it is the bitmap written to avatarPath.
     */
    private Bitmap bitmap;
    /**
     * Round version of bitmap that is actually displayed. Both are recycled before a new crop
     * replaces them and again in onDestroy.
     */
    private Bitmap roundBitmap;
    /**
     * Last generated QR bitmap. The cache file write and the long-press share both depend on it,
     * and it is recycled in onDestroy.
     */
    private Bitmap tdcBitmap; //二维码

    /**
     * Returns null for a missing or zero-size source, and returns the source unchanged for a
     * missing or zero-size logo. Otherwise it draws on the source bitmap itself, so the source
     * must be mutable. Any exception while drawing makes it return null.
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo)
    {
        if(src == null)
        {
            return null;
        }

        if(logo == null)
        {
            return src;
        }

        //获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if(srcWidth == 0 || srcHeight == 0)
        {
            return null;
        }

        if(logoWidth == 0 || logoHeight == 0)
        {
            return src;
        }

        //logo大小为二维码整体大小的1/5
        float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
        Bitmap bitmap = src;
        try
        {
            //直接在原图上绘制logo
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0, 0, null);
            // The scale is applied about the source centre before the logo is drawn, so the logo,
            // placed centred in unscaled coordinates, stays centred after scaling.
            canvas.scale(scaleFactor, scaleFactor, srcWidth/2, srcHeight/2);
            canvas.drawBitmap(logo, (srcWidth - logoWidth)/2, (srcHeight - logoHeight)/2, null);

        }
        catch (Exception e)
        {
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }

    /**
     * Decides whether the original camera photo is deleted after cropping; gallery originals are
     * never deleted.
     */
    private Boolean isFromCamera = false; //是否从相机获取头像

    /**
     * Set once a cropped avatar has been saved to avatarPath and cleared after a successful
     * upload. It drives the unsaved-changes prompt in backToLastScene and the no-change check in
     * clickEnter.
     */
    private Boolean isAvatarChange = false; //头像是否改变

    /**
     * Set when the save prompt is shown, so that a successful upload started from that prompt also
     * finishes the screen.
     */
    private boolean isGoBack = false; //是否需要返回

    /**
     * Chooses which avatar view receives a newly cropped image, matching the view that setupView
     * made visible.
     */
    private boolean isRoundShow = false; //是否显示圆形头像

    /**
     * Created lazily on the first QR request and reused afterwards; its contents are refilled on
     * every show.
     */
    private Dialog tdcDialog; //显示二维码dialog

    /**
     * Advanced by changeTdcType on every QR dialog show and kept within 0..4.
     */
    private int tdcType = 0; //二维码背景类型
    private ImageView tdcImageView; //二维码图片

    /**
     * Set from the getBlackList callback in sendAddFriendMsg when hxUsername is in the list.
     */
    private boolean isBlackList = false; //是否为黑名单中


    private ImageView deleteEdit;

    private ChatUserInfo chatUserInfo;

    /**
     * Raw "userInfo" extra, kept so setupView can be rerun by the broadcast receiver and restored
     * after recreation.
     */
    private String userInfo;

    /**
     * Saved state takes precedence over the intent, so pending camera and crop paths and the entry
     * mode survive recreation. setupView calls equals on userInfo, so the extra must be present.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.w(TAG, "--------------------------onCreate");

        myApplication = (MyApplication)this.getApplication();
        context = this;
        // A non-null bundle means the activity is being recreated, for example while the camera or
        // cropper was in front. Missing string keys fall back to "".
        if(savedInstanceState != null)
        {
            photoPath = savedInstanceState.getString("photoPath", "");
            cropOutPath = savedInstanceState.getString("cropOutPath", "");
            cropPath = savedInstanceState.getString("cropPath", "");
            avatarPath = savedInstanceState.getString("avatarPath", "");
            avatarUrl = savedInstanceState.getString("avatarUrl", "");
            isFromCamera = savedInstanceState.getBoolean("isFromCamera", false);
            isAvatarChange = savedInstanceState.getBoolean("isAvatarChange", false);
            mode = savedInstanceState.getInt("mode");
            userInfo = savedInstanceState.getString("userInfo");
        }
        else
        {
            // Missing extras leave mode at -1 and userInfo at null.
            mode = this.getIntent().getIntExtra("mode", -1);
            userInfo = this.getIntent().getStringExtra("userInfo");
        }
        setupView(mode, userInfo);
    }

    /**
     * Derives the displayed fields from either the stored UserInfo or the parsed ChatUserInfo,
     * inflates the layout, then shows buttons by profile owner and mode. It can run again on an
     * already built screen, because setContentView replaces every view and the listeners are
     * attached anew.
     */
    private void setupView(int mode, String userInfo){

        int personOrBaby = 1; //0: 宝宝；1：个人
        isUserInfoScene = false;
        if(!userInfo.equals("user")){ //非个人
            chatUserInfo =  new Gson().fromJson(userInfo, ChatUserInfo.class);
            hxUsername = chatUserInfo.getHxusername();
            oldNickName = chatUserInfo.getNickname();
            remark = UserUtils.getShowNick(chatUserInfo.getHxusername());
            avatarUrl = chatUserInfo.getAvatar();
            // A nonzero parent id marks a baby. Example: a ChatUserInfo with parentId 7 and id
            // 1024 shows account "1024" along with the baby badge and the QR icon.
            if(chatUserInfo.getParentId() != 0){ //宝宝
                personOrBaby = 0;
                account = chatUserInfo.getId() + "";
            }else{ //非宝宝
                personOrBaby = 1;
                account = chatUserInfo.getPhone()+"";
            }

        }else { //个人
            isUserInfoScene = true;
            UserInfo user = UserInfo.getUserInfo(this);
            avatarUrl = user.getmAvatarUrl();
            account = user.getmUserName();
            oldNickName = user.getmNickName();
            remark = "";
        }
        // The layout is inflated only after the data fields are set, because the view setup below
        // reads them immediately.
        setContentView(R.layout.friend_info);

        modifyLayout = (RelativeLayout)findViewById(R.id.modify_layout);
        // The editor overlay consumes all touches so that taps on it do not reach the profile
        // views underneath.
        modifyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        babyQrImageView = (ImageView) findViewById(R.id.baby_qr_icon);
        babyQrImageView.setOnClickListener(this);

        ImageView babySignView = (ImageView) findViewById(R.id.baby_sign);

        if(personOrBaby == 0){ //宝宝
            babySignView.setVisibility(View.VISIBLE);
            babyQrImageView.setVisibility(View.VISIBLE);
        }else{ //非宝宝
            babySignView.setVisibility(View.GONE);
            babyQrImageView.setVisibility(View.GONE);
        }

        deleteEdit = (ImageView) findViewById(R.id.delete_edit);
        deleteEdit.setOnClickListener(this);

        TextView accountTextView = (TextView)findViewById(R.id.account);
        accountTextView.setText(account);
        modifyButton = (ImageButton)findViewById(R.id.modify_nick);
        modifyButton.setOnClickListener(this);
        nickTextView = (TextView)findViewById(R.id.nick);
        nickEditText = (EditText)findViewById(R.id.nick_edit);
        nickTextView.setText(oldNickName);
        nickEditText.setText(oldNickName);
        // Places the cursor after the last character so typing appends to the current name.
        nickEditText.setSelection(nickEditText.getText().toString().length());
        avatarView = (ImageView)findViewById(R.id.thumb);
        roundAvatarView = (ImageView)findViewById(R.id.round_thumb);
        remarkLayout = (LinearLayout) findViewById(R.id.info_remark_layout);
        remarkTextView = (TextView) findViewById(R.id.remark);
        modifyRemarkBtn = (ImageButton)findViewById(R.id.modify_remark);
        modifyRemarkBtn.setOnClickListener(this);
        int titleRes = R.string.detail_info;
        remarkTextView.setText(remark);
        if(isUserInfoScene){ //个人信息
            modifyButton.setVisibility(View.VISIBLE);
            titleRes = R.string.personal_info;
            findViewById(R.id.thumb).setOnClickListener(this);
            findViewById(R.id.round_thumb).setOnClickListener(this);

            bigTdcLayout = (RelativeLayout)findViewById(R.id.big_tdc_layout);
            bigTdcImageView = (SmoothImageView)findViewById(R.id.big_tdc);

            // Completion mode 1 enables tapping the enlarged QR layout and marks it shown; mode 2
            // hides the layout and marks it hidden. The layout stays disabled while a transform
            // runs.
            bigTdcImageView.setOnTransformListener(new SmoothImageView.TransformListener() {
                @Override
                public void onTransformComplete(int mode) {
                    if (mode == 1) {
                        bigTdcLayout.setEnabled(true);
                        isShowBigTdc = 1;
                    } else if (mode == 2) {
                        bigTdcLayout.setVisibility(View.INVISIBLE);
                        isShowBigTdc = 0;
                    }
                }
            });

            bigTdcLayout.setOnClickListener(this);
            // With no avatar URL the round view shows the default head, and later crops go to the
            // round view as well.
            if (StringUtils.isEmpty(avatarUrl)) {
                isRoundShow = true;
                avatarView.setVisibility(View.INVISIBLE);
                roundAvatarView.setVisibility(View.VISIBLE);
                roundAvatarView.setImageResource(R.drawable.head_default);
            } else {
                isRoundShow = false;
                avatarView.setVisibility(View.VISIBLE);
                roundAvatarView.setVisibility(View.INVISIBLE);
                //头像
                ImageLoader.getInstance().displayImage(avatarUrl, avatarView, myApplication.avatarOptions);
            }
            remarkLayout.setVisibility(View.GONE);
        }else{ //其他人信息
            remarkLayout.setVisibility(View.VISIBLE);
            // For other people the editor edits the remark, not their nickname, which is why the
            // nickname edit button is hidden.
            nickEditText.setText(remark);
            modifyButton.setVisibility(View.INVISIBLE);
            Log.d(TAG, "mode=" + mode);
            if(mode == 2){ //搜索添加好友
                Button addButton = (Button)findViewById(R.id.add);
                addButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(this);
                titleRes = R.string.detail_info;
            }else if(mode == 1){ //宝宝墙关注
                Button addButton = (Button)findViewById(R.id.regard);
                addButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(this);
                titleRes = R.string.baby_info;
                // When following a baby from the wall, the remark row is hidden because that
                // person is not a contact yet.
                remarkLayout.setVisibility(View.GONE);
            }else if(mode == 3){ //联系人列表
                // The viewed person counts as a contact if they are in the chat contact list or
                // are a followed baby.
                if (TIMHelper.getInstance().getContactList().containsKey(hxUsername) || containBaby(hxUsername)) {
                    Log.d(TAG, "contact");
                    Button chatButton = (Button) findViewById(R.id.talk);
                    chatButton.setVisibility(View.VISIBLE);
                    chatButton.setOnClickListener(this);
                    Button deleteButton = (Button) findViewById(R.id.delete);
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setOnClickListener(this);
                    titleRes = R.string.friend_info;
                } else {
                    Log.d(TAG, "not contact");
                    remarkLayout.setVisibility(View.GONE);

                    Button addButton = (Button) findViewById(R.id.add);
                    addButton.setVisibility(View.VISIBLE);
                    addButton.setOnClickListener(this);
                    titleRes = R.string.detail_info;
                }

                // The follow button exists only for babies that are not already in the user's
                // regard list.
                if(personOrBaby != 0){
                    ((Button) findViewById(R.id.regard)).setVisibility(View.GONE);
                }else {
                    if (!UserInfo.getUserInfo(context).containRegardId(account)){
                        Log.d(TAG, "not regard");
                        Button regardBtn = (Button) findViewById(R.id.regard);
                        regardBtn.setVisibility(View.VISIBLE);
                        regardBtn.setOnClickListener(this);
                    } else {
                        Log.d(TAG, "regard");
                        Button regardBtn = (Button) findViewById(R.id.regard);
                        regardBtn.setVisibility(View.GONE);
                    }
                }

                // The receiver is registered once, only in mode 3 (setupView reruns from it);
                // onDestroy unregisters it under the same condition.
                if (broadcastReceiver == null) registerBroadcastReceiver();
            }
            //头像
            ImageLoader.getInstance().displayImage(avatarUrl, avatarView, myApplication.avatarOptions);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setTitle(titleRes);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        nickEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        isShowingModifyNickname = false;
        owner = UserInfo.getUserInfo(this).getJid();
    }

    /**
     * Linear scan of the stored regard list, skipping entries without an identifier; an empty list
     * returns false.
     */
    private boolean containBaby(String hxusername){
        List<BabyInfo> babies = UserInfo.getUserInfo(context).getRegardList();
        for (BabyInfo baby: babies){
            if(baby.getHxusername() != null && baby.getHxusername().equals(hxusername)){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(!StringUtils.isEmpty(photoPath)) {
            outState.putString("photoPath", photoPath);
        }
        if(!StringUtils.isEmpty(cropOutPath)) {
            outState.putString("cropOutPath", cropOutPath);
        }
        if(!StringUtils.isEmpty(cropPath)) {
            outState.putString("cropPath", cropPath);
        }
        if(!StringUtils.isEmpty(avatarPath)) {
            outState.putString("avatarPath", avatarPath);
        }
        if(!StringUtils.isEmpty(avatarUrl)) {
            outState.putString("avatarUrl", avatarUrl);
        }
        outState.putBoolean("isFromCamera", isFromCamera);
        outState.putBoolean("isAvatarChange", isAvatarChange);
        outState.putInt("mode", mode);
        outState.putString("userInfo", userInfo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //返回
        switch (item.getItemId()) {
            case android.R.id.home:
                if(isShowingModifyNickname) {
                    hideModifyLayout();
                }else {
                    backToLastScene();
                }
                break;
            //提交头像或昵称
            case R.id.menu_commit:
                modifyNickName();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adding yourself is refused. An existing contact only gets a toast, and anyone else receives
     * a friend request through TIMFriendshipManager.addFriend.
     */
    private void sendAddFriendMsg(){
        if (TIMManager.getInstance().getLoginUser().equals(hxUsername)){
            ToastUtils.show(context, "提示：不能添加自己为好友", Toast.LENGTH_LONG);
        }else {
            ChatUserInfo user = TIMHelper.getInstance().getContactList().get(hxUsername);
            if (user != null) {
                // Queries the blacklist asynchronously and sets isBlackList when hxUsername
                // appears in the result.
                TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<String>>() {
                    @Override
                    public void onError(int code, String desc) {

                    }

                    @Override
                    public void onSuccess(List<String> strings) {
                        if(strings.contains(hxUsername)){
                            isBlackList = true;
                        }
                    }
                });
                // The toast wording depends on the current value of isBlackList.
                if(isBlackList){
                    ToastUtils.show(context, "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可", Toast.LENGTH_LONG);
                }else {
                    ToastUtils.show(context, nickTextView.getText().toString() + "已经是你的好友了！", Toast.LENGTH_LONG);
                }
            } else {
                // Non-cancelable so the waiting dialog stays up until one of the request callbacks
                // dismisses it.
                remindDialog = new RemindDialog(this, R.layout.dialog_remind, R.style.mdialog, R.string.send_addfriend, Constant.DIALOG_CANNOT_DISMISS);
                remindDialog.setCancelable(false);
                remindDialog.show();

                final TIMAddFriendRequest req = new TIMAddFriendRequest();
                List<TIMAddFriendRequest> reqList = new ArrayList<TIMAddFriendRequest>();//加好友
                // A single request list is sent; each result entry is only logged, and the UI does
                // not inspect its status.
                req.setAddWording("来自部落");
                req.setIdentifier(hxUsername);
                reqList.add(req);
                TIMFriendshipManager.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                    @Override
                    public void onError(int code, String desc) {//错误码code和错误描述desc，可用于定位请求失败原因
                        Log.e(TAG, "addFriend failed: " + code + " desc");

                        if (remindDialog != null) {
                            remindDialog.dismiss();
                            remindDialog = null;
                        }
                        ToastUtils.show(context, "发送关注请求失败,请检测网络连接是否正常", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onSuccess(List<TIMFriendResult> result) {//返回结果为TIMFriendResult列表，其中每元素代表一个请求的结果
                        Log.e(TAG, "addFriend succ");
                        for (TIMFriendResult res : result) {
                            Log.e(TAG, "identifier: " + res.getIdentifer() + " status: " + res.getStatus());
                        }
                        //需要等待对方同意才能加成功，所以ui上需要弹窗，给予提示
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (remindDialog != null) {
                                    remindDialog.dismiss();
                                    remindDialog = null;
                                }
                                AlertDialog alertDialog = new AlertDialog(context, getString(R.string.send_apply_addfriend), "知道了", null, new AlertDialog.AlertDialogListener() {
                                    @Override
                                    public void onClickButton(AlertDialog dialog, int btnId) {
                                        // Only btnId 1 finishes the screen; other button ids leave
                                        // it open.
                                        if (btnId == 1) {
                                            goBack();
                                        }
                                    }
                                });
                                alertDialog.show();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Follows the baby whose id is held in account. On success it tells the user to wait for the
     * baby account's approval and leaves the screen.
     */
    private void applyToRegard() {
        remindDialog = new RemindDialog(this, R.layout.dialog_remind, R.style.mdialog, R.string.following_baby, Constant.DIALOG_CANNOT_DISMISS);
        remindDialog.setCancelable(false);
        remindDialog.show();

        BabyApi.getInstance(this).followBaby(account, false, new SimpleAPIListener() {
            @Override
            public void onResult(Object result) {
                Log.e(TAG, "onResult:" + result.toString());
                if (remindDialog != null) {
                    remindDialog.dismiss();
                    remindDialog = null;
                }
                ToastUtils.show(context, "发送关注请求成功,请等待宝宝帐号同意", Toast.LENGTH_LONG);
                goBack();
            }

            @Override
            public void onError(Object error, int errorNo) {
                Log.e(TAG, "onError:" + error.toString() + " errorCode:" + errorNo);
                // errorNo 401 sends the user to the login scene; any other error replaces the
                // progress dialog with a toast of the error text.
                if (errorNo == 401) {
                    MyApplication.backToLoginScene(context);
                    if (remindDialog != null) {
                        remindDialog.dismiss();
                        remindDialog = null;
                    }
                } else {
                    if (remindDialog != null) {
                        remindDialog.dismissDialogToastMsg(context, "" + error.toString());
                        remindDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Uploads the cropped avatar when one is pending. Nothing is sent when offline or when no new
     * avatar was saved.
     */
    private void clickEnter() {
        if(!myApplication.isNetworkConnected()){
            ToastUtils.show(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG);
            return;
        }
        if (!isAvatarChange) {
            ToastUtils.show(this, getString(R.string.info_no_change), Toast.LENGTH_LONG);
        } else {
            remindDialog = new RemindDialog(this, R.layout.dialog_remind, R.style.mdialog, R.string.modify_avatar_ing, Constant.DIALOG_CANNOT_DISMISS);
            // Nulling the field on dismissal lets the callbacks' null checks skip an already
            // closed dialog.
            remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    remindDialog = null;
                }
            });
            remindDialog.setCancelable(false);
            remindDialog.show();
            //修改头像后直接修改
            if (isAvatarChange) {
                // A null nickname argument with the avatar file path appears to request only the
                // avatar change.
                BabyApi.getInstance(this).modifyUserInfo(null, avatarPath, new SimpleAPIListener() {
                    @Override
                    public void onResult(Object result) {
                        // After the upload, the current user info is fetched again so the stored
                        // avatar URL is the one the server now reports.
                        BabyApi.getInstance(UserInfoScene.this).getCurrentUserInfo(new SimpleAPIListener() {
                            @Override
                            public void onResult(Object result) {
                                CurrentUserInfo currentUserInfo = new Gson().fromJson(result.toString(), CurrentUserInfo.class);
                                if (isAvatarChange) {
                                    UserInfo.getUserInfo(UserInfoScene.this).setmAvatarUrl(currentUserInfo.getAvatar());
                                    // Moves the temporary file to the permanent per-phone avatar
                                    // path. After a successful rename, onDestroy finds nothing at
                                    // avatarPath to delete.
                                    String avatar=StringUtils.createAvatarPath(PathUtils.getHeadPath(),UserInfo.getUserInfo(UserInfoScene.this).getmPhoneNum());
                                    FileUtils.reNamePath(avatarPath, avatar);
                                }
                                BpPrefsKeeper.write(UserInfoScene.this, UserInfo.getUserInfo(UserInfoScene.this));

                                // Local broadcast so other screens reload the personal info after
                                // the avatar change.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("cn.dralatro.Q.babyplan.ACTION_REFRESH_PERSONAL"));
                                isAvatarChange = false;
                                if (remindDialog != null) {
                                    remindDialog.dismiss();
                                }
                                ToastUtils.show(UserInfoScene.this, getString(R.string.modify_avatar_suc), Toast.LENGTH_LONG);
                                // Finishes the screen only on the own profile, and only when the
                                // upload was started from the unsaved-avatar prompt.
                                if (isUserInfoScene) {
                                    if (isGoBack) {
                                        goBack();
                                    }
                                }
                            }

                            @Override
                            public void onError(Object error, int errorNo) {
                                if (remindDialog != null) {
                                    remindDialog.dismiss();
                                    ToastUtils.show(UserInfoScene.this, getString(R.string.modify_avatar_fail) + error.toString(), Toast.LENGTH_LONG);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Object error, int errorNo) {
                        Log.e(TAG, "-----modifyUserInfo error = " + error + "----出错原因：" + error.toString() + "---出错代号：" + errorNo);
                        // On 401 the progress dialog is left for the login redirect; any other
                        // error dismisses it and shows the error text.
                        if (errorNo == 401) {
                            MyApplication.backToLoginScene(UserInfoScene.this);
                        } else {
                            if (remindDialog != null) {
                                remindDialog.dismiss();
                                ToastUtils.show(UserInfoScene.this, getString(R.string.modify_avatar_fail) + error.toString(), Toast.LENGTH_LONG);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The progress dialog is shown before validation, so validation failures close it through
     * dismissDialogToastMsg. The own profile updates the server nickname; for other people the
     * remark name is set through FriendshipManagerPresenter.
     */
    private void modifyNickName() {
        String newNickname = nickEditText.getText().toString();
        UIHelper.hideInputMethod(this);
        remindDialog = new RemindDialog(this, R.layout.dialog_remind, R.style.mdialog, R.string.modify_nick_ing, Constant.DIALOG_CANNOT_DISMISS);
        remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                remindDialog = null;
            }
        });
        remindDialog.setCancelable(false);
        remindDialog.show();
        if (isUserInfoScene) {
            // Example: an empty box shows the empty-nickname message and sends no request. Text
            // containing the characters StringUtils rejects shows the special-character toast
            // instead.
            if (newNickname.isEmpty()) {
                remindDialog.dismissDialogToastMsg(this, R.string.modify_nickname_empty);
            } else if(StringUtils.containsSpecialCharacters(newNickname)){
                remindDialog.dismissDialogToastMsg(context, "昵称不能包含特殊字符和表情");
            }
            else {
                final String finalNewNickname = newNickname;
                BabyApi.getInstance(this).modifyUserInfo(nickEditText.getText().toString(), null, new SimpleAPIListener() {
                    @Override
                    public void onResult(Object result) {
                        if (remindDialog != null) {
                            remindDialog.dismiss();
                        }
                        // The stored UserInfo is updated and persisted only after the server
                        // accepts the new name, so local and server state stay in step.
                        UserInfo.getUserInfo(UserInfoScene.this).setmNickName(nickEditText.getText().toString());
                        BpPrefsKeeper.write(UserInfoScene.this, UserInfo.getUserInfo(UserInfoScene.this));
                        UserUtils.setShowNick(UserInfoScene.this, hxUsername, finalNewNickname);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("cn.dralatro.Q.babyplan.ACTION_REFRESH_PERSONAL"));
                        nickTextView.setText(nickEditText.getText().toString());
                        hideModifyLayout();
                    }

                    @Override
                    public void onError(Object error, int errorNo) {
                        Log.e(TAG, "-----modify nick error = " + error + "----出错原因：" + error.toString() + "---出错代号：" + errorNo);

                        if (remindDialog != null) {
                            remindDialog.dismiss();
                        }
                        if (errorNo == 401) {
                            MyApplication.backToLoginScene(UserInfoScene.this);
                        } else {
                            ToastUtils.show(context, R.string.modify_nickname_fail, Toast.LENGTH_LONG);
                        }

                    }


                });
            }

        } else {
            // An empty box is normalised to "", so submitting nothing clears the remark.
            if (StringUtils.isEmpty(newNickname)) {
                newNickname = "";
            }
            final String finalNewNickname = newNickname;
            FriendshipManagerPresenter.setRemarkName(hxUsername, newNickname, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    if (remindDialog != null) {
                        remindDialog.dismissDialogToastMsg(context,  getString(R.string.modify_nickname_fail));
                    }
                }

                @Override
                public void onSuccess() {
                    if (remindDialog != null) {
                        remindDialog.dismissDialogToastMsg(context, getString(R.string.modify_nickname_suc));
                    }
                    UserUtils.setShowNick(UserInfoScene.this, hxUsername, finalNewNickname);
                    // Both the friendship event and the "nick_rename" broadcast are sent. In mode
                    // 3 this screen's own receiver reacts to the broadcast by reloading the remark
                    // row.
                    FriendshipProxyEvent.getInstance().onRefresh(); //通知好友列表刷新
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("nick_rename"));
                    hideModifyLayout();
                }
            });
        }
    }


    /**
     * Request codes match the launches in this class: 0 from doChoicePhoto, 1 from
     * openCameraWithPath, 3 from openImageCrop. Gallery and camera both lead into the crop, and
     * only the crop result changes the avatar. Cancelled results are just logged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode != Activity.RESULT_OK) {
            Log.i(TAG, "----resultCode = " + resultCode);
        }else{
            switch (requestCode) {
                case Constant.CHOOSE_PHOTO: // 图库
                    if(intent != null){
                        try {
                            Uri originalUri = intent.getData();
                            // Resolves the gallery Uri to a file path, because the cropper is
                            // given paths rather than Uris.
                            photoPath = FileUtils.getPath(this, originalUri);
                            cropOutPath = StringUtils.createOutCropPath(photoPath);
                            UIHelper.openImageCrop(this, Constant.CROP_PHOTO, photoPath, 1, 1, cropOutPath);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    break;

                case Constant.TAKE_PHOTO: //拍照
                    Log.w(TAG, "----TAKE_PHOTO--data = " + intent);
                    // Only when no data Intent comes back does it crop the file at photoPath,
                    // which was set just before the camera was launched.
                    if(intent == null){
                        try {
                            cropOutPath = StringUtils.createOutCropPath(photoPath);
                            UIHelper.openImageCrop(this, Constant.CROP_PHOTO, photoPath, 1, 1, cropOutPath);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;

                case Constant.CROP_PHOTO: //返回裁剪图片
                    if (intent != null) {
                        try {
                            Uri originalUri = intent.getData();
                            String action = intent.getAction();
                            // Picks the cropped file: cropOutPath when the result carries an
                            // action, the path of its data Uri when one is present, and
                            // cropOutPath otherwise.
                            if(!StringUtils.isEmpty(action)){
                                cropPath = cropOutPath;
                            }else if(originalUri != null) {
                                cropPath = FileUtils.getPath(this, originalUri);
                            }else {
                                cropPath = cropOutPath;
                            }
                            // The previous bitmaps are recycled before replacement, so repeated
                            // picks do not keep old pixel buffers alive.
                            if (null != bitmap && !bitmap.isRecycled()) {
                                bitmap.recycle();
                                bitmap = null;
                            }
                            if (null != roundBitmap && !roundBitmap.isRecycled()) {
                                roundBitmap.recycle();
                                roundBitmap = null;
                            }
                            bitmap = YiImageUtil.getImageWithSizeLimit(cropPath, Constant.AVATAR_W, Constant.AVATAR_H);
                            roundBitmap = MyApplication.getRoundBitmap(bitmap);
                            if (isRoundShow) {
                                roundAvatarView.setImageBitmap(roundBitmap);
                            }else {
                                avatarView.setImageBitmap(roundBitmap);
                            }

                            // The temporary avatar path is keyed by the user name; clickEnter
                            // uploads it and later renames it.
                            avatarPath = StringUtils.createAvatarTempPath(PathUtils.getHeadPath(),UserInfo.getUserInfo(this).getmUserName());
                            int res = YiImageUtil.saveMyBitmap(this, bitmap, avatarPath, true, true);
                            if(res != Constant.PIC_SAVE_SUC) {
                                Log.e(TAG, "save avatar 1020 is suc , result =" + res);
                            }

                            // Afterwards only avatarPath holds the image: the camera original and
                            // the cropped file are removed, while gallery originals are kept.
                            if(isFromCamera) {
                                FileUtils.deleteFileWithPath(this, photoPath, true);
                            }
                            FileUtils.deleteFileWithPath(this, cropPath, true);

                            isAvatarChange = true;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private MenuItem commitNicknameBtn;

    /**
     * The first menu item is the commit button. It stays hidden until the editor finishes opening,
     * and both editor animations toggle it through this field, so they need the menu to exist.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_commit, menu);
        commitNicknameBtn = menu.getItem(0);
        commitNicknameBtn.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Slides the editor in. Only when the animation ends are the state set to 1, the commit button
     * shown, the text refilled, focus moved and the keyboard opened.
     */
    private void showModifyLayout(){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        modifyLayout.setAnimation(animation);
        modifyLayout.setVisibility(View.VISIBLE);
        animation.start();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShowModifyLayout = 1;
                commitNicknameBtn.setVisible(true);

                if (isUserInfoScene) {
                    // Refilling here discards any unsaved text from an earlier opening.
                    nickEditText.setText(oldNickName);
                }else{
                    nickEditText.setText(remark);
                }
                nickEditText.requestFocus();
                nickEditText.setSelection(nickEditText.getText().toString().length());
                UIHelper.showInputMethod(nickEditText,UserInfoScene.this);

                isShowingModifyNickname = true;
            }
        });
    }

    /**
     * Sets state 2 immediately so neither back nor the edit buttons act during the slide-out; the
     * state returns to 0 when the animation ends.
     */
    private void hideModifyLayout() {
        isShowModifyLayout = 2;
        //隐藏软盘
        UIHelper.hideInputMethod(this);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
        modifyLayout.setAnimation(animation);
        modifyLayout.setVisibility(View.INVISIBLE);
        animation.start();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hidden at the start of the slide-out so the commit item cannot be tapped while
                // the editor is leaving.
                commitNicknameBtn.setVisible(false);
                nickEditText.clearFocus();
                isShowingModifyNickname = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShowModifyLayout = 0;
            }
        });
    }

    /**
     * Cycles tdcType through 0..4 and regenerates the QR code for TDC_URL plus account. The size
     * is 180 dp converted to pixels: at density 2.0 that gives 360 by 360.
     */
    private void changeTdcType() { //改变二维码类型
        tdcType = ++tdcType;
        if (tdcType >= 5) {
            tdcType = 0;
        }
        if (tdcType < 0) {
            tdcType = 0;
        }
        float scale = this.getResources().getDisplayMetrics().density;
        String bgName = "tdc_bg" + tdcType;
        String url = BabyBaseApi.TDC_URL + account;
        try {
            // The avatar's drawing cache is enabled only long enough to obtain its bitmap for the
            // call, then disabled again.
            avatarView.setDrawingCacheEnabled(true);
            createQRImage(url,(int)(180*scale),(int)(180*scale),tdcImageView,avatarView.getDrawingCache());
            avatarView.setDrawingCacheEnabled(false);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An empty or null url clears the image. Otherwise the QR matrix is encoded at the requested
     * size and turned into an opaque ARGB_8888 bitmap, which becomes tdcBitmap. Encoding failures
     * are only logged and leave the previous image in place.
     */
    private void createQRImage(String url, final int widthPix, final int heightPix, ImageView img, Bitmap mBitmap) {
        try {
            if (url == null || url.isEmpty()) {
                img.setImageBitmap(null);
                return;
            }
            BitMatrix bitMatrix = new MultiFormatWriter().encode(url,
                    BarcodeFormat.QR_CODE, widthPix, heightPix);
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            int[] pixels = new int[w * h];

            // Fills the pixels row by row: set modules become opaque black and clear ones opaque
            // white. Example: for w = 360, the module at x = 10, y = 2 goes to index 2*360+10 =
            // 730.
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * w + x] = 0xff000000;
                    } else {
                        pixels[y * w + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            tdcBitmap = bitmap;
            img.setImageBitmap(tdcBitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the small QR view's on-screen position and size to SmoothImageView so the enlarged
     * image animates outward from that spot. The layout stays disabled until the transform
     * listener re-enables it.
     */
    private void showBigTdcImageView() {
        isShowBigTdc = 2;

        int[] location = new int[2];
        tdcImageView.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        int w = tdcImageView.getWidth();
        int h = tdcImageView.getHeight();
        Log.i(TAG, "----x = " + x + "----y = " + y);
        WindowManager wm = this.getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

        bigTdcImageView.setBgAlphaMax(200);
        bigTdcImageView.setOriginalInfo(w, h, x, y);
        bigTdcImageView.transformIn();
        bigTdcLayout.setVisibility(View.VISIBLE);
        bigTdcLayout.setEnabled(false);
    }

    /**
     * Disabled at once so a second tap cannot restart the transform; the listener hides the layout
     * when the transform-out ends.
     */
    private void hideBigTdcImageView() {
        isShowBigTdc = 2;
        bigTdcLayout.setEnabled(false);
        bigTdcImageView.transformOut();
    }

    /**
     * Opens a one-to-one conversation with the viewed user.
     */
    private void toChatActivity() { //跳转到聊天页面
        Intent intent = new Intent(context, TIMChatActivity.class);
        intent.putExtra("chatType", TIMConversationType.C2C);
        intent.putExtra("identify", hxUsername);
        startActivity(intent);
    }

    /**
     * A visible baby QR icon marks a baby, and the user is told to unfollow it instead. For
     * others, a confirmation starts a background thread that removes the friendship on both sides.
     */
    private void deleteContact() {
        final Thread deleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The identifier is recorded in TIMHelper before the delete request is issued.
                TIMHelper.getInstance().setDeleteUserName(hxUsername);
                List<TIMAddFriendRequest> reqList = new ArrayList<TIMAddFriendRequest>();
                TIMAddFriendRequest req = new TIMAddFriendRequest();
                req.setIdentifier(hxUsername);
                reqList.add(req);
                try {
                    // The result callbacks only log. The catch below handles only exceptions
                    // thrown while issuing the request.
                    TIMFriendshipManager.getInstance().delFriend(TIMDelFriendType.TIM_FRIEND_DEL_BOTH, reqList,
                            new TIMValueCallBack<List<TIMFriendResult>>() {
                                @Override
                                public void onError(int code, String desc) {//错误码code和错误描述desc，可用于定位请求失败原因
                                    Log.e(TAG, "delFriend failed: " + code + " desc");
                                }

                                @Override
                                public void onSuccess(List<TIMFriendResult> result) {//返回结果为TIMFriendResult列表，其中每元素代表一个请求的结果
                                    for (TIMFriendResult res : result) {
                                        Log.e(TAG, "identifier: " + res.getIdentifer() + " status: " + res.getStatus());
                                    }
                                }
                            });

                // The contact-changed broadcast and the screen close are sent straight after the
                // request is issued, without waiting for its callbacks.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_contact_changed"));
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(remindDialog != null) {
                            remindDialog.dismiss();
                            remindDialog = null;
                        }
                        goBack();
                    }
                });
                } catch (Exception e) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(remindDialog != null) {
                                remindDialog.dismiss();
                                remindDialog = null;
                            }
                            ToastUtils.show(context,"删除好友失败,请检测网络连接是否正常", Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
        if(tipsDialog == null) {
            if (babyQrImageView.getVisibility() == View.VISIBLE){
                AlertDialog alertDialog = new AlertDialog(context, "想要删除宝宝好友请去关注宝宝页面取消关注", "知道了", null, null);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }else {
                AlertDialog alertDialog = new AlertDialog(context, context.getString(R.string.ask_delete_contact), "确定", "取消",
                        new AlertDialog.AlertDialogListener() {
                            @Override
                            public void onClickButton(AlertDialog dialog, int btnId) {
                                if (btnId == 1) {
                                    // An existing progress dialog is reused rather than replaced.
                                    if (remindDialog == null) {
                                        remindDialog = new RemindDialog(UserInfoScene.this, R.layout.dialog_remind, R.style.mdialog, R.string.delete_contact, Constant.DIALOG_CANNOT_DISMISS);
                                    }
                                    remindDialog.setCancelable(false);
                                    remindDialog.show();
                                    // The thread is created up front but only started once the
                                    // user confirms with btnId 1.
                                    deleteThread.start();
                                }
                            }
                        });
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                UIHelper.hideInputMethod(this);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * If an unsaved avatar is pending on the own profile, the user is asked first. btnId 0 leaves
     * without uploading; any other id runs clickEnter, and isGoBack makes its success path finish
     * the screen.
     */
    private void backToLastScene() {
        //隐藏软盘
        UIHelper.hideInputMethod(this);

        if (isUserInfoScene && isAvatarChange) {
            AlertDialog dialog = new AlertDialog(context, getString(R.string.hasmodify_save_avatar), "保存", "不保存", new AlertDialog.AlertDialogListener() {
                @Override
                public void onClickButton(AlertDialog dialog, int btnId) {
                    if (btnId == 0) {
                        goBack();
                    } else {
                        clickEnter();
                    }
                }
            });
            dialog.show();
            isGoBack = true;
        }else{
            goBack();
        }
    }

    /**
     * finish comes first, then overridePendingTransition, which replaces the default close
     * animation. The own profile uses a different enter animation from other profiles.
     */
    private void goBack() {
        finish();
        if(isUserInfoScene){
            overridePendingTransition(R.anim.push_leftscale_in, R.anim.push_right_out);
        }else{
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add: //发送添加好友请求
                sendAddFriendMsg();
                break;
            case R.id.thumb:
            case R.id.round_thumb: //选择更换头像
                MessageMutiDialog dialog = new MessageMutiDialog(this, R.layout.dialog_message_muti, R.style.mdialog, Constant.EDIT_THUMB_DIALOG,
                        0, false, new MessageMutiDialog.DialogCallback() {
                    @Override
                    public void item1() {
                        //  照相
                        isFromCamera = true;
                        try{
                            // The timestamped name keeps earlier photos from being overwritten.
                            // The path is stored in a field that onSaveInstanceState keeps, so
                            // onActivityResult can find the photo after recreation.
                            photoPath = PathUtils.getMsgPath() + "SIP" + System.currentTimeMillis() + ".png";
                            UIHelper.openCameraWithPath(UserInfoScene.this, Constant.TAKE_PHOTO, photoPath);
                        }catch (Exception e){
                            e.printStackTrace();
                            ToastUtils.show(UserInfoScene.this, "打开相机失败", Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void item2() {
                        //  图库选择
                        isFromCamera = false;
                        // Request code 0 routes the gallery result to the gallery branch of
                        // onActivityResult.
                        UIHelper.doChoicePhoto(UserInfoScene.this, Constant.CHOOSE_PHOTO);
                    }

                    @Override
                    public void item3() {
                    }

                    @Override
                    public void item4() {
                    }
                });
                dialog.show();
                break;
            case R.id.baby_qr_icon:
                showTdcDialog(); //显示二维码dialog
                break;
            case R.id.modify_nick: //修改昵称
                if (isShowModifyLayout == 0) {
                    isShowModifyLayout = 2;
                    showModifyLayout();
                }
                break;
            case R.id.modify_remark: //修改备注
                if (isShowModifyLayout == 0) {
                    isShowModifyLayout = 2;
                    showModifyLayout();
                }
                break;
            case R.id.talk:
                toChatActivity();
                break;
            case R.id.regard: //宝宝墙关注
                applyToRegard();
                break;
            case R.id.delete:
                deleteContact();
                break;
            case R.id.delete_edit:
                nickEditText.setText("");
                break;
            case R.id.big_tdc_layout: //隐藏大二维码
                hideBigTdcImageView();
                break;
            case R.id.returnBtn:
                backToLastScene();
                break;
            case R.id.actionSceneBtn:
                clickEnter();
                break;
            default:
                break;
        }
    }

    /**
     * Each show refreshes the avatar, account, nickname and hint, and regenerates the QR image.
     * For other profiles it also writes the QR to the cache file that the long-press share reads.
     */
    private void showTdcDialog() { //显示二维码dialog
        if(tdcDialog == null) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_baby_tdc, null);
            tdcDialog = new Dialog(this, R.style.mdialog);
            tdcDialog.setContentView(dialogView);
            tdcDialog.setCanceledOnTouchOutside(false);
            tdcDialog.setCancelable(true);
        }

        // A dialog that is already showing is left untouched, so repeated taps do not regenerate
        // the code.
        if(tdcDialog != null && !tdcDialog.isShowing()) {
            View closeBtn = tdcDialog.findViewById(R.id.info_card_close_btn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tdcDialog.dismiss();
                }
            });
            ImageView avatarView = (ImageView)tdcDialog.findViewById(R.id.thumb);
            if (StringUtils.isEmpty(avatarUrl)) {
                avatarView.setVisibility(View.INVISIBLE);
            }else {
                avatarView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(avatarUrl, avatarView, myApplication.avatarOptions);
            }
            TextView accountTextView = (TextView) tdcDialog.findViewById(R.id.account);
            accountTextView.setText(account);
            TextView nickTextView = (TextView) tdcDialog.findViewById(R.id.nick);
            nickTextView.setText(oldNickName);
            String scanHint;
            // The hint text depends only on whose profile is shown.
            if(isUserInfoScene){
                scanHint = getResources().getString(R.string.setting_tdc_tips);
            }else{
                scanHint = getResources().getString(R.string.baby_tdc_tips);
            }
            TextView scanHintTV = (TextView) tdcDialog.findViewById(R.id.scan_hint);
            scanHintTV.setText(scanHint);
            //二维码
            tdcImageView = (ImageView) tdcDialog.findViewById(R.id.tdc_image);
            // tdcImageView must be assigned just before this call, because changeTdcType draws
            // into it.
            changeTdcType();
            if (!isUserInfoScene) {
                new AsyncTask<String, Integer, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        // Any previous file is removed first, so the share always reads the QR
                        // from this showing. PNG is lossless, so the quality value 90 has no
                        // effect.
                        File f = new File(PathUtils.getCachePath(), "tdcTemp");
                        if (f.exists()) {
                            f.delete();
                        }
                        try {
                            FileOutputStream out = new FileOutputStream(f);
                            tdcBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }.execute("");
                // Long-press sharing is offered only on other people's QR cards, and only once a
                // QR bitmap exists.
                tdcImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (tdcBitmap != null) {
                            showShareDialog();
                        }
                        return true;
                    }
                });
            }
            tdcDialog.show();
        }
    }

    /**
     * 弹出框： 分享
     */
    private void showShareDialog() {
        // Same cache file that showTdcDialog writes in the background.
        String uriToImage = PathUtils.getCachePath() + "/tdcTemp";
        UIHelper.showPlatformShareScene(this, 1, uriToImage, "", "这是宝宝的名片,请关注他/她吧", "宝贝计划");
    }

    @Override
    public void onBackPressed() {
        if (isShowModifyLayout == 1) {
            hideModifyLayout();
        } else if (isShowBigTdc == 1) {
            hideBigTdcImageView();
        } else if (isShowModifyLayout == 0 && isShowBigTdc == 0) {
            backToLastScene();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w(TAG, "-----------------------onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.w(TAG, "------------------onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "-----------------------onDestroy");
        // A turn of the screen keeps the unsaved avatar for the recreated screen.
        if (!isChangingConfigurations() && !StringUtils.isEmpty(avatarPath)) {
            File file = new File(avatarPath);
            if (file.exists()) {
                file.delete();
            }
        }

        if(tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }

        if(remindDialog != null) {
            remindDialog.dismiss();
            remindDialog = null;
        }

        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        if (null != roundBitmap && !roundBitmap.isRecycled()) {
            roundBitmap.recycle();
            roundBitmap = null;
        }

        if (null != tdcBitmap && !tdcBitmap.isRecycled()) {
            tdcBitmap.recycle();
            tdcBitmap = null;
        }


        // Unregisters under the same mode check that registered the receiver in setupView.
        if (mode == 3){
            unregisterBroadcastReceiver();
        }
    }


    /**
     * Listens for local broadcasts. A deletion of this same user or a jump to chat closes the
     * screen, a rename reloads the remark row, and a contact change rebuilds the whole view
     * through setupView. This screen's own deleteContact sends that contact-changed broadcast.
     */
    private void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action_be_delete");
        myIntentFilter.addAction("action_to_chat");
        myIntentFilter.addAction("nick_rename");
        myIntentFilter.addAction("action_contact_changed");

        // 注册广播
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (intent.getAction().equals("action_be_delete")) {
                    // Only a deletion whose "hxusername" extra matches the viewed user closes this
                    // screen.
                    if (intent.getStringExtra("hxusername").equals(hxUsername)){
                        goBack();
                    }
                }else if (intent.getAction().equals("action_to_chat")){
                    goBack();
                }
                else if (intent.getAction().equals("nick_rename")){
                    remark = UserUtils.getShowNick(hxUsername);
                    remarkTextView.setText(remark);
                }else if (intent.getAction().equals("action_contact_changed")){
                    // Rebuilding from the kept mode and userInfo re-evaluates contact status, so
                    // the chat and delete buttons can turn into an add button.
                    setupView(mode,userInfo);
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, myIntentFilter);
    }

    private void unregisterBroadcastReceiver(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }
}
