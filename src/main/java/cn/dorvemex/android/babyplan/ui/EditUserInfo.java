/*
 * Lets a user set a nickname and pick a round avatar, then submits both and opens the main scene.
 * Tapping the avatar opens a choice dialog: the camera writes to a generated photoPath, or a
 * gallery pick is resolved to a path. onActivityResult sends either one to a 1:1 crop, then scales
 * the crop, shows it round, saves it to avatarPath, deletes the temporary files and sets
 * isChoseAvatar. clickEnter checks network, nickname length and avatar, then calls modifyUserInfo,
 * reads the profile back with getCurrentUserInfo, stores it in prefs and sets the chat nickname.
 * Paths and flags go into the instance state so the flow survives recreation of the activity.
 */
package cn.dorvemex.android.babyplan.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.FileUtils;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.Util.YiImageUtil;
import cn.dorvemex.android.babyplan.bean.BpPrefsKeeper;
import cn.dorvemex.android.babyplan.bean.CurrentUserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.MessageMutiDialog;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.widget.MyButton;
import cn.dorvemex.android.babyplan.widget.SlidReturnLayout;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;

import com.google.gson.Gson;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;

/**
 * 
 * 编辑用户信息
 * 点击头像可以拍照或者从相册中任选一张,裁剪后显示为圆形头像
 *      
 */

public class EditUserInfo extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener{
	
	private final static String TAG = "abc-"+EditUserInfo.class.getSimpleName();
	
	private MyButton returnButton;
	private TextView titleView;
	private MyButton menuButton;
	private MyApplication myApplication;
	private EditText nickEdiTextView;
	private ImageView avatarView;
	private MyButton enterButton;// 确认按钮
	
	private SlidReturnLayout slidLayout;
	
	/**
	 * Set only after a successful crop and save; modifyUserInfo uploads the file at this path.
	 */
	private String avatarPath; // 最终用于上传的头像路径
	/**
	 * Read from the EditText only in clickEnter and backToLastScene, so the saved instance state
	 * holds the last captured value rather than the live text.
	 */
	private String nickName = null;
	
	private RemindDialog remindDialog;

	/**
	 * Decides whether photoPath is deleted after cropping; gallery originals are kept.
	 */
	private Boolean isFromCamera = false;
	/**
	 * Gate checked by clickEnter; true once a crop has been shown and saved.
	 */
	private Boolean isChoseAvatar = false;
	/**
	 * The camera output file, or the file path resolved from a gallery Uri.
	 */
	private String photoPath;
	/**
	 * Where the crop screen is asked to write, derived from photoPath.
	 */
	private String cropOutPath;
	/**
	 * The file actually read after cropping; it may differ from cropOutPath when the crop result
	 * carries its own Uri.
	 */
	private String cropPath;
	/**
	 * The scaled avatar and its round copy; both are recycled before being replaced and again in
	 * onDestroy.
	 */
	private Bitmap bitmap;
	private Bitmap roundBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.w(TAG, "--------------------------onCreate");
		myApplication = (MyApplication) getApplication();
		
		setContentView(R.layout.common_holder);
		returnButton = (MyButton)findViewById(R.id.returnBtn);
		returnButton.setOnClickListener(this);
		returnButton.setBtnSelector(R.drawable.back0,R.drawable.back1);
		titleView = (TextView)findViewById(R.id.title_text);
		titleView.setText(R.string.edit_info);
		menuButton = (MyButton)findViewById(R.id.menuBtn);
		menuButton.setOnClickListener(this);
		menuButton.setBtnSelector(R.drawable.menu0,R.drawable.menu1);
		menuButton.setVisibility(View.INVISIBLE);
		
		RelativeLayout holderLayout = (RelativeLayout)findViewById(R.id.holder);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// The inflated layout is added to the holder first, so the findViewById calls below can
		// find views inside it.
		holderLayout.addView(layoutInflater.inflate(R.layout.edit_userinfo,null, false));
		nickEdiTextView = (EditText)findViewById(R.id.nick_name);
		avatarView=(ImageView)findViewById(R.id.thumb);
		avatarView.setOnClickListener(this);
		
		enterButton = (MyButton)findViewById(R.id.enter);
		enterButton.setOnClickListener(this);
        enterButton.setBtnSelector(R.drawable.login0, R.drawable.login1);
		
		slidLayout = (SlidReturnLayout)findViewById(R.id.slidreturn_layout);
		// A swipe gesture leaves the same way as the return button.
		slidLayout.setSlidReturn(new SlidReturnLayout.SlidReturnCallback() {
			@Override
			public void slidReturn() {
				backToLastScene();
			}
		});
		
		// onTextChanged strips characters rejected by stringFilter and trims spaces;
		// afterTextChanged then cuts the text to NICK_MAX_LENGTH and moves the cursor to the end.
		nickEdiTextView.addTextChangedListener(new TextWatcher() {
			private int nickLength = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				nickLength = before + count;
				String editable = nickEdiTextView.getText().toString();
				String str = StringUtils.stringFilter(editable);
				str = str.trim();
				if (!editable.equals(str)) {
					String regEx = "[/\\:*?<>|\"]";
					ToastUtils.show(EditUserInfo.this, "昵称请不要输入表情符,空格以及以下特殊符号:"+regEx, Toast.LENGTH_SHORT);
					// setText fires this watcher again, this time with the cleaned text.
					nickEdiTextView.setText(str);
				}
				//修改完成后刷新
				nickLength = nickEdiTextView.length();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With a limit of 10 and 13 characters, delete(10, 13) drops the last 3.
				if (nickLength > Constant.NICK_MAX_LENGTH) {
					s.delete(Constant.NICK_MAX_LENGTH, nickLength);
				}
				// Editing or truncation can move the cursor, so it is put back at the end.
				nickEdiTextView.setSelection(nickEdiTextView.getText().toString().length());
			}
        });
        
        // Restores state after the activity was recreated, for example while the camera or crop
        // screen was in front.
        if (savedInstanceState != null) {
            nickName = savedInstanceState.getString("nickName");
            if (!StringUtils.isEmpty(nickName)) {
                nickEdiTextView.setText(nickName);
            }
            // Defaults are needed because onSaveInstanceState writes only non-empty strings.
            photoPath = savedInstanceState.getString("photoPath", "");
            cropOutPath = savedInstanceState.getString("cropOutPath", "");
            cropPath = savedInstanceState.getString("cropPath", "");
            avatarPath = savedInstanceState.getString("avatarPath", "");
            isFromCamera = savedInstanceState.getBoolean("isFromCamera", false);
            isChoseAvatar = savedInstanceState.getBoolean("isChoseAvatar",false);
        }
		
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "--------onSaveInstanceState");
        // Empty strings are skipped; the defaults used when restoring cover the missing keys.
        if (!StringUtils.isEmpty(nickName)) {
            outState.putString("nickName", nickName);
        }
        if (!StringUtils.isEmpty(photoPath)) {
            outState.putString("photoPath", photoPath);
        }
        if (!StringUtils.isEmpty(cropOutPath)) {
            outState.putString("cropOutPath", cropOutPath);
        }
        if (!StringUtils.isEmpty(cropPath)) {
            outState.putString("cropPath", cropPath);
        }
        if (!StringUtils.isEmpty(avatarPath)) {
            outState.putString("avatarPath", avatarPath);
        }
        outState.putBoolean("isFromCamera", isFromCamera);
        outState.putBoolean("isChoseAvatar", isChoseAvatar);
    }

    @Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Runs on every focus change and hands the slide layout and enter button to
		// controlKeyboardLayout.
		MyApplication.controlKeyboardLayout(slidLayout, enterButton);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed pick, photo or crop leaves every path and flag as it was.
		if (resultCode != RESULT_OK) {
            Log.i(TAG, "----resultCode = "+resultCode);
            return;
		}
		
		// 0: 从相册选择, 1: 拍照, 3: 裁剪
		switch (requestCode) {
		case Constant.CHOOSE_PHOTO:
			// Gallery pick: the Uri is resolved to a file path, a crop output path is derived from
			// it, and a 1:1 crop is started.
			if (data != null) {
				try {
					Uri originalUri = data.getData();//返回的Uri	
					photoPath = FileUtils.getPath(this, originalUri);
					cropOutPath = StringUtils.createOutCropPath(photoPath);
					UIHelper.openImageCrop(this,Constant.CROP_PHOTO,photoPath,1,1,
							cropOutPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case Constant.TAKE_PHOTO:
			// The camera wrote to photoPath, which item1 set and the instance state kept; this
			// branch runs only when no data Intent comes back.
			if (data == null) {
				try {
					cropOutPath = StringUtils.createOutCropPath(photoPath);
					UIHelper.openImageCrop(this,Constant.CROP_PHOTO,photoPath,1,1,
							cropOutPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case Constant.CROP_PHOTO:
			if (data != null) {
				try {
					Uri originalUri = data.getData();//返回的Uri
					String action = data.getAction();
					// A non-empty action means the crop wrote to cropOutPath. Otherwise a returned
					// Uri is preferred, and cropOutPath is the fallback.
					if(! StringUtils.isEmpty(action)) {
						cropPath = cropOutPath;
					} else {
						if (originalUri != null) {
							cropPath = FileUtils.getPath(this, originalUri);
						} else {
							cropPath = cropOutPath;
						}
					}
					//界面头像显示更改
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
					}
					if (roundBitmap != null && !roundBitmap.isRecycled()) {
						roundBitmap.recycle();
						roundBitmap = null;
					}
					// Scaled within AVATAR_W by AVATAR_H before being made round and shown.
					bitmap = YiImageUtil.getImageWithSizeLimit(cropPath,Constant.AVATAR_W,Constant.AVATAR_H);//得到相应大小的头像图片
					roundBitmap = MyApplication.getRoundBitmap(bitmap);
					avatarView.setImageBitmap(roundBitmap);
					// The saved file is named from the head directory and the user's phone number;
					// this is the path uploaded on submit.
					avatarPath = StringUtils.createAvatarPath(PathUtils.getHeadPath(),
															  UserInfo.getUserInfo(this).getmPhoneNum());
					int saveResult = YiImageUtil.saveMyBitmap(EditUserInfo.this,bitmap,
																avatarPath,true,true); //保存头像
					// A failed save is only logged; the avatar is still marked as chosen below.
					if (saveResult != Constant.PIC_SAVE_SUC) {
						Log.e(TAG, "save avatar 1020 is suc , result ="+saveResult);
					}
					//删除照片和裁剪图片
					if (isFromCamera) {
						FileUtils.deleteFileWithPath(this, photoPath, true);
					}
					FileUtils.deleteFileWithPath(this, cropPath, true);
					isChoseAvatar = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}

	}
	/** 提交输入信息 **/
	private void clickEnter() {
		// Runs before any field check, so with no network nothing else is validated.
		if(!myApplication.isNetworkConnected()) {
			ToastUtils.show(this, getString(R.string.network_not_connected),
							Toast.LENGTH_LONG);
			return;
		}
		
		// Checks run in order (empty, then the length range, then avatar chosen), and only the
		// first failure is shown.
		nickName = nickEdiTextView.getText().toString();
		if (StringUtils.isEmpty(nickName)) {
			ToastUtils.show(this, getString(R.string.enter_nick),
							Toast.LENGTH_LONG);
		} else if(nickName.length()<Constant.NICK_MIN_LENGTH || nickName.length()>Constant.NICK_MAX_LENGTH) {
		    ToastUtils.show(this, getString(R.string.nick_not_length),
		                    Toast.LENGTH_LONG);
		} else if (!isChoseAvatar) { //头像没有选择
			ToastUtils.show(this, getString(R.string.choose_avatar),
							Toast.LENGTH_LONG);
		} else {
			//弹出进度条
			remindDialog = new RemindDialog(this,R.layout.dialog_remind,
											R.style.mdialog, R.string.commit_info, 14);
			remindDialog.setCancelable(false);
			remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					remindDialog = null;
				}
			});
			remindDialog.show();
			//发送命令
			BabyApi.getInstance(this).modifyUserInfo(nickName, avatarPath, new SimpleAPIListener() {
                @Override
                public void onResult(final Object result) {
                    BabyApi.getInstance(EditUserInfo.this).getCurrentUserInfo(new SimpleAPIListener() {
                        @Override
                        public void onResult(final Object result) {

                            Log.v(TAG, result.toString());
                            // The result's string form is parsed as JSON into CurrentUserInfo.
                            CurrentUserInfo currentUserInfo = new Gson().fromJson(result.toString(), CurrentUserInfo.class);
                            UserInfo userInfo = UserInfo.getUserInfo(EditUserInfo.this);
                            userInfo.setmNickName(currentUserInfo.getNickname());
                            userInfo.setmAvatarUrl(currentUserInfo.getAvatar());
                            // The profile is saved to prefs before the chat nickname is set;
                            // navigation does not wait for that callback.
                            BpPrefsKeeper.write(EditUserInfo.this, userInfo);
                            EditUserInfo.this.setUserNickName(userInfo.getmNickName());


                            if (remindDialog != null) {
                                remindDialog.dismiss();
                            }
                            UIHelper.showMainScene(EditUserInfo.this);
                            finish();
                        }

                        @Override
                        public void onError(Object e, int errorNo) {
                            // Errors from the fetch step have no 401 case and always go to
                            // dialogDismiss.
                            dialogDismiss(e.toString());
                        }
                    });


                }

                @Override
                public void onError(Object e, int errorNo) {

                    // A 401 from the update sends the user back to login; any other error closes
                    // the dialog and shows the message.
                    if (errorNo == 401) {
                        MyApplication.backToLoginScene(EditUserInfo.this);
                    } else {
                        dialogDismiss(e.toString());

                    }
                }
            });
		}
	}
	/** 设置用户nickName **/
	private void setUserNickName(String nickName) {
		// The outcome is only logged; a failure here does not affect the rest of the submit.
		TIMFriendshipManager.getInstance().setNickName(nickName, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				Log.e(TAG, "setNickName failed: " + code + " desc");
			}
			@Override
			public void onSuccess() {
				Log.e(TAG, "setNickName succ");
			}
		});
	}
	
	/** 关闭提示框并显示错误信息 **/
	public void dialogDismiss(String e) {
		// The toast shows only while the dialog still exists, so an error after dismissal is
		// silent.
		if (remindDialog != null) {
			remindDialog.dismiss();
			ToastUtils.show(this, e, Toast.LENGTH_LONG);
		}
	}
	
	private void backToLastScene() {
		// Captures the typed nickname so it can be written to the instance state, then opens login
		// with an empty argument and LOGINSCENE_WAY0.
		nickName = nickEdiTextView.getText().toString();
		UIHelper.showLoginScene(this, "", Constant.LOGINSCENE_WAY0);
		finish();
	}

	@Override
	public void onClick(View v) {

        // Every click is ignored unless judgeCanAction returns true.
        if (judgeCanAction()) {
		    switch (v.getId()) {
		    case R.id.returnBtn: //返回按钮
		        backToLastScene();
		        break;
		    case R.id.thumb: //头像选定弹框
		        // Choice dialog: item1 takes a photo, item2 picks from the gallery, and item3 and
		        // item4 do nothing.
		        MessageMutiDialog dialog = new MessageMutiDialog(this, R.layout.dialog_message_muti,
		                                                         R.style.mdialog, Constant.EDIT_THUMB_DIALOG, 0, false,
		                                                         new MessageMutiDialog.DialogCallback() {
		                @Override
		                public void item4() {
		                }
		                @Override
		                public void item3() {
		                }
		                @Override
		                public void item2() {
		                    isFromCamera = false;
		                    UIHelper.doChoicePhoto(EditUserInfo.this, Constant.CHOOSE_PHOTO);
		                }
		                @Override
		                public void item1() {
		                    isFromCamera = true;
		                    try {
		                        //拍照
		                        photoPath = PathUtils.getMsgPath()+"SIP"+System.currentTimeMillis()+".png";
		                        UIHelper.openCameraWithPath(EditUserInfo.this, Constant.TAKE_PHOTO, photoPath);
		                    } catch (Exception e) {
		                        e.printStackTrace();
		                        ToastUtils.show(EditUserInfo.this, "打开相机失败", Toast.LENGTH_LONG);
		                    }
		                }
		            });
		        dialog.show();
		        break;
		    case R.id.enter: //确定上传
		        clickEnter();
		        break;
		    }
		}
	}

	// 触屏手势关闭输入法
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A touch-down that reaches the activity hides the keyboard; returning true consumes
			// every touch event.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				UIHelper.hideInputMethod(this);
				break;

			default:
				break;
			}
			return true;// 该事件结束
		}

	@Override
	public void onBackPressed() {
		// Back is ignored while the submit dialog is showing.
		if (remindDialog != null) {
			return;
		}
		backToLastScene();	
	}
	
	@Override
	protected void onResume(){
	    super.onResume();
	    Log.w(TAG, "-----------------------onResume");
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
		Log.w(TAG, "-----------------------onDestroy");
		// Frees the avatar bitmaps when the screen is destroyed.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (roundBitmap != null && !roundBitmap.isRecycled()) {
			roundBitmap.recycle();
			roundBitmap = null;
		}
	}
	
}
