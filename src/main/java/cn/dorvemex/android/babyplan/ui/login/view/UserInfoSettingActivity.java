/*
 * Lets a user set a nickname and an avatar, then moves on to the main screen. The avatar button
 * opens a dialog. Its first item takes a camera photo to a generated file, and its second picks an
 * image from the gallery. Both results pass through openPhotoCropper, which launches a square
 * crop. The crop result is scaled, shown rounded on the button, and saved under a file named from
 * the user's phone number. Three path fields carry state between these separate activity results.
 * On confirm, the nickname and avatarPhotoPath go to the presenter, and success starts
 * MainActivity on a fresh task.
 */
package cn.dorvemex.android.babyplan.ui.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.FileUtils;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.Util.YiImageUtil;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.MessageMutiDialog;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.ui.common.callback.CommonCallback;
import cn.dorvemex.android.babyplan.ui.common.view.BaseActivity;
import cn.dorvemex.android.babyplan.ui.login.presenter.UserInfoSettingPresenter;
import cn.dorvemex.android.babyplan.ui.section.view.MainActivity_;
import cn.dorvemex.timchat.utils.FileUtil;

import java.io.File;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_info_setting)
public class UserInfoSettingActivity extends BaseActivity implements IUserInfoSettingView {

    @ViewById(R.id.user_info_setting_avatar_btn)
    protected ImageButton avatarBtn;
    @ViewById(R.id.user_info_setting_nickname_edit)
    protected EditText nicknameEditText;

    @Bean
    protected UserInfoSettingPresenter presenter;

    /**
     * Path sent to the presenter on confirm. It is first set to the original photo and replaced by
     * the cropped file only when cropping succeeds. If the crop is cancelled or cannot start, the
     * uncropped photo is used.
     */
    private String avatarPhotoPath;
    /**
     * Output file requested from the cropper, or null when openPhotoCropper could not launch it.
     * The crop result falls back to this path when the returned Intent has an action or no Uri.
     */
    private String cropPhotoPath;
    /**
     * Source photo path. For the camera it is generated in item1 before launch, because the camera
     * result carries no data. For the gallery it is resolved from the returned Uri.
     */
    private String originPhotoPath;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy(false);
    }

    @OnActivityResult(Constant.CHOOSE_PHOTO)
    protected void onResultChoosePhoto(int resultCode, Intent data) {
        Log.d(TAG, "on result from choosing photo with data");
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri originalUri = data.getData();
            // The gallery returns a content Uri, which FileUtils.getPath turns into a file path so
            // File checks and cropping can use it.
            originPhotoPath = FileUtils.getPath(context,originalUri);
            avatarPhotoPath = originPhotoPath;
            cropPhotoPath = openPhotoCropper(originPhotoPath);
        } else {
            Log.e(TAG, "result data is null from choosing photo");
        }
    }

    @OnActivityResult(Constant.TAKE_PHOTO)
    protected void onResultTakePhoto(int resultCode) {
        Log.d(TAG, "on result from taking photo.");
        if(resultCode == Activity.RESULT_OK){
            Log.d(TAG, "result from taking photo");
            // Relies on originPhotoPath having been set in item1 before the camera opened; this
            // handler gets no Intent to read a path from.
            avatarPhotoPath = originPhotoPath;
            cropPhotoPath = openPhotoCropper(originPhotoPath);
        }
    }

    @OnActivityResult(Constant.CROP_PHOTO)
    protected void onResultCropPhoto(int resultCode, Intent data) {
        Log.d(TAG, "on result from cropping photo.");
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                Uri originalUri = data.getData();
                String action = data.getAction();
                String urlPath;
                // An empty action plus a Uri means the cropper returned its file directly.
                // Otherwise the output path requested in openPhotoCropper is used.
                if (TextUtils.isEmpty(action) && originalUri != null) {
                    urlPath = FileUtil.getFilePath(context, originalUri);
                } else {
                    urlPath = cropPhotoPath;
                }
                avatarPhotoPath = urlPath;
                // Loads the image scaled down to fit within AVATAR_W by AVATAR_H, so the whole
                // photo is not decoded at full size.
                Bitmap bitmap = YiImageUtil.getImageWithSizeLimit(urlPath,Constant.AVATAR_W,Constant.AVATAR_H);
                Bitmap bitmapRound = MyApplication.getRoundBitmap(bitmap);
                avatarBtn.setImageBitmap(bitmapRound);
                // Avatar file path built from the head directory and the phone number of the
                // stored UserInfo.
                String mAvatarPath = StringUtils.
                        createAvatarPath(PathUtils.getHeadPath(), UserInfo.getUserInfo(context).getmPhoneNum());
                int save = YiImageUtil.saveMyBitmap(context, bitmap, mAvatarPath, true, true);
                // The source bitmap is recycled only after both rounding and saving have used it.
                if(null!=bitmap&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
                // A failed save is only logged. The avatar path and the displayed image have
                // already been updated.
                if (save != Constant.PIC_SAVE_SUC) {
                    Log.e(TAG, "save avatar fail, result =" + save);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "result data is null from cropping photo");
        }
    }

    @Click(R.id.user_info_setting_avatar_btn)
    protected void avatarBtnClicked() {
        MessageMutiDialog dialog = new MessageMutiDialog(this,R.layout.dialog_message_muti, R.style.mdialog,Constant.EDIT_THUMB_DIALOG,0   , false, new MessageMutiDialog.DialogCallback() {
            @Override
            public void item1() {
                try {
                    // The millisecond timestamp in the file name gives each camera capture its own
                    // file, and the field keeps it for onResultTakePhoto.
                    originPhotoPath = PathUtils.getMsgPath() + "SIP" + System.currentTimeMillis() + ".png";
                    UIHelper.openCameraWithPath((Activity)context,Constant.TAKE_PHOTO,originPhotoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(context, "打开相机失败", Toast.LENGTH_LONG);
                }
            }
            @Override
            public void item2() {
                UIHelper.doChoicePhoto((Activity) context,Constant.CHOOSE_PHOTO);
            }
            @Override
            public void item3() {

            }
            @Override
            public void item4() {

            }
        });
        dialog.show();
    }

    @Click(R.id.user_info_setting_confirm_btn)
    protected void confirmBtnClicked() {
        showLoadingDialog(context.getString(R.string.commit_info));
        presenter.setupUserInfo(nicknameEditText.getText().toString()
                , avatarPhotoPath, new CommonCallback() {
            @Override
            public void onFailure(String msg) {
                hideLoadingDialog();
                showToast(msg);
            }

            @Override
            public void onSuccess() {
                hideLoadingDialog();
                // NEW_TASK together with CLEAR_TASK removes this screen and everything beneath it,
                // so Back from the main screen does not return here.
                MainActivity_.intent(context)
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .start()
                        .withAnimation(R.anim.scale_increase_in, R.anim.scale_increase_out);
            }
        });
    }

    @Click(R.id.user_info_setting_back_btn)
    protected void backBtnClicked() {
        finishActivity(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void init() {
        super.init();

        presenter.setView(this);
    }

    @Override
    protected void initViews() {
        super.initViews();

        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Nullable
    private String openPhotoCropper(String originPhotoPath) {
        // Returns null when the path is empty, the file is missing or launching the cropper
        // throws. Otherwise it returns the output path it asked the cropper to write. The
        // arguments 1, 1 request a square crop.
        if (!TextUtils.isEmpty(originPhotoPath)) {
            File originPhoto = new File(originPhotoPath);
            if (originPhoto.exists()) {
                String outCropPath = StringUtils.createOutCropPath(originPhotoPath);
                try {
                    UIHelper.openImageCrop(this, Constant.CROP_PHOTO, originPhotoPath, 1, 1, outCropPath);
                    return outCropPath;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "origin photo does not existed");
            }
        } else {
            Log.d(TAG, "origin photo path is empty");
        }
        return null;
    }

}
