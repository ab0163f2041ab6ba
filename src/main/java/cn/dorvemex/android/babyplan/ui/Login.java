/*
 * Runs the login screen: it fills the account and password fields from saved preferences or the
 * launching intent, then sends the user's credentials through a chain of asynchronous server
 * calls. The chain is checkPassword for tokens, then getBabyList, then babyLogin for a chosen baby
 * (skipped when the list is empty), then getCurrentUserInfo, then the Tencent IM login, then the
 * friend-allow setting, and finally the main or profile-edit screen. The steps share the account
 * and psw fields, the stored userInfo record, and remindDialog. showLoginingDialog must run before
 * the chain starts, because every error callback dismisses that dialog, and the last step
 * navigates only while the dialog is still showing.
 */
package cn.dorvemex.android.babyplan.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.adapter.AutoCompleteAdapter;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.BpPrefsKeeper;
import cn.dorvemex.android.babyplan.bean.CurrentUserInfo;
import cn.dorvemex.android.babyplan.bean.TokenResult;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfoList;
import cn.dorvemex.android.babyplan.command.CommandManagerV2;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.widget.MyButton;
import cn.dorvemex.android.imagemanager.ImageCacheManager;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import cn.dorvemex.im.IMConstant;
import cn.dorvemex.timchat.Fook;
import cn.dorvemex.timchat.TIMHelper;

import com.google.gson.Gson;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendAllowType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 登录界面
 */
@SuppressLint("DefaultLocale")
public class Login extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "lqn-" + Login.class.getSimpleName();
	
	public static final String LOGIN_ACTION = "com.dralatro.action.LOGIN";
	// 登录上下文
	private Context context;
	/**
	 * onClick compares these with the current field text to decide whether stored tokens can be
	 * reused; psw is also handed to setUserMsg and to MyApplication after the IM login.
	 */
	private String account, psw;
	private String xmppAccount, xmppPsw;
	private MyApplication myApplication;
	/**
	 * Read from the intent extra "enterWay", defaulting to 0; selects how onCreate prefills the
	 * fields.
	 */
	private int enterWay;
	private int count;
	/**
	 * Rounded avatar currently shown in headView; this activity recycles it before replacing it
	 * and again in onDestroy.
	 */
	private Bitmap headBitmap;
	
	private BabyApi babyApi;

	private ImageView headView;
	private AutoCompleteTextView accountEditText;
	private ImageView dAccountButton;
	private Button dPswButton;
	private EditText pswEditText;
	private MyButton loginButton;
	private MyButton forgetButton;
	private MyButton registerButton;
	private MyButton helpButton;
	private RemindDialog remindDialog;

	/**
	 * Stored user record read in onCreate; getBabyList and getUserInfo update it, and
	 * save2Preferences writes it back.
	 */
	private UserInfo userInfo;
	private AutoCompleteAdapter autoCompleteAdapter = null;
	/**
	 * Shows the password clear button only while the password field has text.
	 */
	final TextWatcher pwWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (pswEditText.getText().toString()
					.isEmpty())
				dPswButton.setVisibility(View.INVISIBLE);
			else
				dPswButton.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Previously saved account names, loaded by initSaveAccount and handed to the autocomplete
	 * adapter.
	 */
	private ArrayList<String> mOriginalValues = new ArrayList<String>();

	private boolean autoLogin = false;
	/**
	 * On each account edit, looks up the saved password for the text as typed and fills or clears
	 * the password field, then redraws the avatar using the lowercased text.
	 */
	final TextWatcher accountWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (accountEditText.getText()
					.toString().isEmpty()) {
				dAccountButton.setVisibility(View.INVISIBLE);
			} else {
				UserInfo mUserInfo = new UserInfo(context, accountEditText
						.getText().toString());
				BpPrefsKeeper.read(Login.this, mUserInfo);
				String password = mUserInfo.getmPasswd();
				if (!StringUtils.isEmpty(password)) {
					pswEditText.setText(password);
				} else {
					pswEditText.setText("");
				}
				dAccountButton.setVisibility(View.VISIBLE);
			}
			setHeadPic(accountEditText.getText()
					.toString().toLowerCase());
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "--------------------------onCreate");
		myApplication = (MyApplication) getApplication();
		// Sets up the Tencent IM base before anything else, so loginTIM can use the SDK at the end
		// of the chain.
		TIMHelper.getInstance().initTIMBase(MyApplication.getContext());	
		this.context = this;
		// The receiver registered here is removed in onDestroy.
		registerBroadcastReceiver();
		this.setContentView(R.layout.login);
		initUI();
		initSaveAccount();

		Intent intent = getIntent();
		userInfo = UserInfo.getUserInfo(context);
		BpPrefsKeeper.read(context, userInfo);
		enterWay = intent.getIntExtra("enterWay", 0);
		// WAY0 fills both account and password from the stored record, WAY1 takes the account from
		// the "account" extra, and WAY2 takes only the stored account. WAY3 and unknown values set
		// neither field. WAY5 takes the stored account, then calls cleanValue on the record and
		// writes it back.
		if (enterWay == Constant.LOGINSCENE_WAY0) {
			
			account = userInfo.getmUserName();
			psw = userInfo.getmPasswd();
		} else if (enterWay == Constant.LOGINSCENE_WAY1) {
			
			account = intent.getStringExtra("account");
		} else if (enterWay == Constant.LOGINSCENE_WAY2) {
			
			account = userInfo.getmUserName();

		} else if (enterWay == Constant.LOGINSCENE_WAY3) {
		} else if (enterWay == Constant.LOGINSCENE_WAY5) {
			

			account = userInfo.getmUserName();
			userInfo.cleanValue(this);
			BpPrefsKeeper.write(this, userInfo);
		}
		
		Log.i(TAG, "---enter way = " + enterWay + "---account = " + account);
		
		// Null becomes "" so that setText and the equals checks in onClick always see a string; an
		// empty value still forces a full login in onClick.
		if (StringUtils.isEmpty(account)) {
			account = "";
		}
		if (StringUtils.isEmpty(psw)) {
			psw = "";
		}

		// setText fires accountWatcher, which overwrites the password field with the saved one.
		// Setting psw afterwards makes the enterWay choice win: under WAY1, psw is "" and the
		// field ends up empty even when a password is saved.
		accountEditText.setText(account);
		pswEditText.setText(psw);

		babyApi = BabyApi.getInstance(this);

		// Both focus listeners re-run controlKeyboardLayout for the root layout and the login
		// button whenever focus is gained or lost.
		accountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				 MyApplication.controlKeyboardLayout(
							findViewById(R.id.login_layout), loginButton);
			}
		});
		
		pswEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				 MyApplication.controlKeyboardLayout(
						 findViewById(R.id.login_layout), loginButton);
			}
		});		
		
		// The watcher already drew the avatar during setText using the lowercased text; this call
		// uses account exactly as loaded.
		setHeadPic(account);
	}

	/**
	 * Binds the views, routes every button to onClick, and attaches the watchers. Because the
	 * watchers are attached here, they fire on the setText calls that onCreate makes afterwards.
	 */
	private void initUI() {
		headView = (ImageView) findViewById(R.id.logo_id);
		accountEditText = (AutoCompleteTextView) findViewById(R.id.account_id);
		pswEditText = (EditText) findViewById(R.id.password_id);
		dAccountButton = (ImageView) findViewById(R.id.d_account_id);
		dPswButton = (Button) findViewById(R.id.d_password_id);
		loginButton = (MyButton) findViewById(R.id.loginbtn_id);
		forgetButton = (MyButton) findViewById(R.id.forgetpw_id);
		registerButton = (MyButton) findViewById(R.id.register_id);
		helpButton = (MyButton) findViewById(R.id.help_id);

		dAccountButton.setOnClickListener(this);
		dPswButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgetButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);

		loginButton.setBtnSelector(R.drawable.login0, R.drawable.login1);

		accountEditText.addTextChangedListener(accountWatcher);
		pswEditText.addTextChangedListener(pwWatcher);

	}

	/**
	 * An empty account or a missing file shows the transparent head. Otherwise the file at the
	 * account's avatar path is decoded as ARGB_8888 and rounded, and the unrounded source is
	 * recycled. If any exception occurs, the file is deleted, so later calls fall to the
	 * missing-file case.
	 */
	private void setHeadPic(String account) {
		if (StringUtils.isEmpty(account)) {
			headView.setImageResource(R.drawable.head_transparent);
		} else {
			String avatarPath = StringUtils.createAvatarPath(
					PathUtils.getHeadPath(), account);
			File file = new File(avatarPath);
			if (file.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				try {
					if (headBitmap != null && !headBitmap.isRecycled()) {
						headBitmap.recycle();
						headBitmap = null;
					}
					
					Bitmap decodedBitmap = BitmapFactory.decodeFile(avatarPath, options);
					headBitmap = MyApplication.getRoundBitmap(decodedBitmap);

					if (decodedBitmap != null && !decodedBitmap.isRecycled()){
						decodedBitmap.recycle();
					}
					headView.setImageBitmap(headBitmap);
				} catch (Exception e) {
					e.printStackTrace();
					file.delete();
					headView.setImageResource(R.drawable.head_transparent);
				}
			} else {
				headView.setImageResource(R.drawable.head_transparent);
			}
		}
	}

	/**
	 * Does nothing but show a toast when offline or when either field is empty. Otherwise it shows
	 * the dialog and checks the password. The returned TokenResult's access token, expiry and
	 * refresh token are stored statically in BabyApi before getBabyList runs. The broadcast
	 * receiver and the refresh-failure path also call this method.
	 */
	private void loginPersonal() {
		if (!myApplication.isNetworkConnected()) {
			ToastUtils.show(this, getString(R.string.network_not_connected),
					Toast.LENGTH_SHORT);
			return;
		} else {
			// The account is lowercased here but not in the field. If the user typed "ABC",
			// account becomes "abc", so a later tap fails the equals check in onClick and runs the
			// full password login again.
			account = accountEditText.getText().toString().toLowerCase();
			psw = pswEditText.getText().toString();
			if (!StringUtils.isEmpty(account) && !StringUtils.isEmpty(psw)) {
				showLoginingDialog();
				babyApi.checkPassword(account, psw, new SimpleAPIListener() {

					@Override
					public void onResult(Object response) {
						Log.i(TAG, "-----loginPersonal response received");
						TokenResult result = new Gson().fromJson(response.toString(), TokenResult.class);
						BabyApi.setAccessToken(result.getAccess_token());
						BabyApi.setTokenExpire(result.getExpires_in());
						BabyApi.setRefreshToken(result.getRefresh_token());
						getBabyList();
					}

					@Override
					public void onError(Object e, int errno) {
						Log.e(TAG, "-----loginPersonal error = " + e);
						remindDialog.dismissDialogToastMsg(Login.this, e.toString());
					}

				});
			} else {
				ToastUtils.show(this,
						getString(R.string.msg_login_account_pwd_null),
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Creates the dialog once and reuses it afterwards. Cancelling it aborts requests tagged
	 * "LoginRequest" and calls cleanValue on the stored user record.
	 */
	private void showLoginingDialog() {
		if (remindDialog == null) {
			remindDialog = new RemindDialog(context, R.layout.dialog_remind,
					R.style.mdialog, R.string.login_isLogining, Constant.LOGIN_ING_DIALOG);
		}
		remindDialog.setCanceledOnTouchOutside(false);
		remindDialog.setCancelable(true);
		remindDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.e("cancel", "cancel");
				babyApi.cancelRequests("LoginRequest");
				UserInfo.getUserInfo(Login.this).cleanValue(Login.this);
			}
		});
		if (!remindDialog.isShowing()) {
			remindDialog.show();
		}
	}

	/**
	 * Clears the regard list, parses every item into a BabyInfo, and passes each one to
	 * setRegardBaby. It keeps the id and hxid of the item whose id equals the currently regarded
	 * baby's id. For example, with items [A, B] and B as the regarded baby, loginBaby receives B's
	 * id; if none match, the first item is used.
	 */
	private void getBabyList() {
		babyApi.getBabyList(new SimpleAPIListener() {

			@Override
			public void onResult(Object response) {
				Log.v(TAG, response.toString());
				JSONArray json = (JSONArray) response;
				userInfo.getRegardList().clear();
				if (json.length() > 0) {
					
					String id = null, hxid = null;
					BabyInfo bInfo = null;
					try {
						for (int i = 0; i < json.length(); i++) {
							bInfo = new Gson().fromJson(json.get(i).toString(), BabyInfo.class);
							// 默认设置上次所看宝贝，若找不到，默认设置第一个宝贝
							if (userInfo.getRegardBaby() != null
									&& bInfo.getId().equals(
											userInfo.getRegardBaby().getId())) {
								id = bInfo.getId();
								hxid = bInfo.getHxusername();
							}
							userInfo.setRegardBaby(context, bInfo, false);
						}
						// No item matched the regarded baby, so the first item of the list is
						// chosen.
						if (id == null) {
							bInfo = new Gson().fromJson(json.get(0).toString(), BabyInfo.class);
							id = bInfo.getId();
							hxid = bInfo.getHxusername();
						}
						
						loginBaby(id, hxid);
					} catch (JSONException e) {
						e.printStackTrace();
						// On a parse failure the regarded baby is cleared and no further call is
						// made.
						userInfo.setRegardBaby(null);
					}

				} else {
					// 用户没有添加宝贝时，后台不会放回宝贝id与环信号，故不会设置宝贝信息，则进宝贝列表随机显示一个宝贝
					userInfo.setRegardBaby(null);// 该条不可去
					// An empty list skips babyLogin and goes straight to fetching the current
					// user.
					getUserInfo();
				}
			}

			// For an invalid token, the refresh token is exchanged for new tokens and getBabyList
			// is retried. If the refresh fails with errno 403, the method falls back to a full
			// password login using the field text; any other error dismisses the dialog with its
			// message.
			@Override
			public void onTokenInValide(Object reason) {
				babyApi.refreshToken(new SimpleAPIListener() {
					
					@Override
					public void onResult(Object response) {
						Log.i(TAG, "-----refresh response received");
						TokenResult result = new Gson().fromJson(response.toString(), TokenResult.class);
						BabyApi.setAccessToken(result.getAccess_token());
						BabyApi.setTokenExpire(result.getExpires_in());
						BabyApi.setRefreshToken(result.getRefresh_token());
						getBabyList();
					}
					
					@Override
					public void onError(Object e, int errno) {
						Log.e(TAG, "-----refresh error = " + e);
						if (errno == 403) {
							loginPersonal();
						} else {
							remindDialog.dismissDialogToastMsg(Login.this, e.toString());
						}
					}
				});
			}
			
			@Override
			public void onError(Object e, int errno) {
				remindDialog.dismissDialogToastMsg(Login.this, e.toString());
			}

		});
		
		
		
	}
	
	/**
	 * Logs in as the chosen baby by id; success continues the chain with getUserInfo.
	 */
	private void loginBaby(String id, final String hxid) {
		babyApi.babyLogin(id, new SimpleAPIListener() {
			
			@Override
			public void onResult(Object response) {
				getUserInfo();
			}
			
			@Override
			public void onError(Object e, int errno) {
				remindDialog.dismissDialogToastMsg(Login.this, e.toString());
			}
		});
	}

	/**
	 * The local CurrentUserInfo variable shadows the field, so the stored record is reached
	 * through Login.this.userInfo. The baby, parent flag and command flag are always copied. The
	 * avatar download, saving, contact fetches, IM login and command setup run only when
	 * setUserMsg returns true.
	 */
	private void getUserInfo() {
		babyApi.getCurrentUserInfo(new SimpleAPIListener() {

			@Override
			public void onResult(Object response) {
				Log.v(TAG, response.toString());
				JSONObject json = (JSONObject) response;
				CurrentUserInfo userInfo = new Gson().fromJson(json.toString(), CurrentUserInfo.class);
				if (userInfo != null) {
					Log.v(TAG, userInfo.toString());
					if (userInfo.getBaby() != null) {
						Log.v(TAG, userInfo.getBaby().toString());
						Login.this.userInfo.setRegardBaby(userInfo.getBaby());
						Login.this.userInfo.setIsParent(userInfo.isParent());
						Login.this.userInfo.setIsSendCommand(userInfo.isSendCommand());
					} else {
						Login.this.userInfo.setRegardBaby(null);
						Login.this.userInfo.setIsParent(userInfo.isParent());
						Login.this.userInfo.setIsSendCommand(userInfo.isSendCommand());
					}
					if( Login.this.userInfo.setUserMsg(userInfo, psw)){ //保存用户信息
						Login.this.userInfo.setUserMsg(userInfo, psw);
						// The avatar file is named by phone number through the same
						// createAvatarPath helper that setHeadPic uses with the account name.
						String path = StringUtils.createAvatarPath(
								PathUtils.getHeadPath(),
								Login.this.userInfo.getmPhoneNum());
						BabyApi.getInstance(Login.this).downLoadHeadPicFile(
								Login.this.userInfo.getmAvatarUrl(), path, null);
						save2Preferences();

						Fook.asyncFetchFollowMessage(1, null); 
						Fook.asyncFetchContactsFromServer(null); //拉取好友和IM群
						Fook.asyncFetchGroupMembers();//拉取群成员昵称
						Log.v(TAG + "avatar", String.valueOf(userInfo.getAvatar()));
						// The IM identity is the user's hxusername, signed with the server-issued
						// user signature.
						loginTIM(userInfo.getHxusername(),userInfo.getUserSig());
						CommandManagerV2.getInstance(getApplicationContext()).config(userInfo.getHxusername());
						if (userInfo.getBaby() != null) {
							CommandManagerV2.getInstance(getApplicationContext()).setBabyId(userInfo.getBaby().getHxusername());
						}
					}
				
				} else {
					remindDialog.dismissDialogToastMsg(Login.this, "获取用户信息失败！");
				}
			}
			
			@Override
			public void onError(Object e, int errno) {
				Log.e("LoginError", e.toString());
				remindDialog.dismissDialogToastMsg(Login.this, e.toString());
			}
		});
	}
	
	// 存储相关数据
	private void save2Preferences(){
		UserInfoList accountList = UserInfoList.getInstance();
		accountList.setUser(userInfo.getmUserName());
		BpPrefsKeeper.write(Login.this, userInfo);
		BpPrefsKeeper.write(Login.this, accountList);
		
		BabyApi.setAccessToken(UserInfo.getUserInfo(this).getmAccessToken());
		BabyApi.setTokenExpire(UserInfo.getUserInfo(this).getmAccessExpire());
		BabyApi.setRefreshToken(UserInfo.getUserInfo(this).getmRefreshToken());
	}
	

	/**
	 * Loads the saved account list from preferences and uses it to build the account field's
	 * autocomplete adapter.
	 */
	private void initSaveAccount() {// 初始化保存一些账号

		BpPrefsKeeper.read(this, UserInfoList.getInstance());
		mOriginalValues = UserInfoList.getInstance().getUserList();
		accountEditText.setThreshold(0);
		autoCompleteAdapter = new AutoCompleteAdapter(this,
				mOriginalValues, -1);
		accountEditText.setAdapter(autoCompleteAdapter);
	}

	/**
	 * Opens the forgot-password screen with the current account text and closes this one.
	 */
	private void clickForgetPwd() {
		UIHelper.showForgetPswScene(this,
				accountEditText.getText().toString());
		finish();
	}

	

	/**
	 * All actions are gated by judgeCanAction.
	 */
	@Override
	public void onClick(View view) {
		if (judgeCanAction()) {
			switch (view.getId()) {
			case R.id.help_id:
				UIHelper.showHelpScene(this);
				break;
			case R.id.d_account_id:
				accountEditText.setText("");
				break;
			case R.id.d_password_id:
				pswEditText.setText("");
				break;
			case R.id.loginbtn_id: {
				UIHelper.hideInputMethod(Login.this);
				
				Properties prop = new Properties();   
				prop.setProperty("login", "click");   
				StatService.trackCustomKVEvent(this, "clickLogin", prop); 
				
				// Stored tokens are reused only when account and psw are non-empty, both fields
				// still equal them, and both stored tokens are non-empty. For example, under WAY0
				// with saved tokens and untouched fields, a tap skips the password check and calls
				// getBabyList directly; an expired token is then handled by onTokenInValide. Any
				// other case runs loginPersonal.
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(psw) || !accountEditText.getText().toString().equals(account) || !pswEditText.getText().toString().equals(psw) || 
						TextUtils.isEmpty(userInfo.getmAccessToken()) || TextUtils.isEmpty(userInfo.getmRefreshToken())) {
					loginPersonal();
				} else {
					BabyApi.setAccessToken(userInfo.getmAccessToken());
					BabyApi.setTokenExpire(userInfo.getmAccessExpire());
					BabyApi.setRefreshToken(userInfo.getmRefreshToken());
					showLoginingDialog();
					getBabyList();
				}
				break;
			}
			case R.id.forgetpw_id:
				clickForgetPwd();
				break;
			case R.id.register_id:
				UIHelper.showRegisterScene(this);
				break;

			}
		}
	}

	/**
	 * Hides the keyboard when a touch is released on an area not handled by a child view, and
	 * consumes every event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// 隐藏键盘
			UIHelper.hideInputMethod(Login.this);
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * exitApp(true) runs before finish, so onDestroy sees getIsExitApp and closes BabyApi and the
	 * image cache.
	 */
	@Override
	public void onBackPressed() {
		exitApp(true);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.w(TAG, "-----------------------onResume");
		if (autoLogin) {
			
		}
	}

	/**
	 * The API and cache are shut down only when the app is exiting. The receiver and avatar bitmap
	 * are always released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.w(TAG, "-----------------------onDestroy");
		if (getIsExitApp()) {
			BabyApi.getInstance(this).close();
			ImageCacheManager.getInstance().destroy();
		}
		unregisterBroadcastReceiver();
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
			headBitmap = null;
		}
	}
	private BroadcastReceiver broadcastReceiver;
	/**
	 * A local "action_login" broadcast fills both fields from its "account" and "password" extras
	 * and starts a full login. The password is set after the account because the account watcher
	 * overwrites the password field.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_login");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("action_login")) {
					accountEditText.setText(intent.getStringExtra("account"));
					pswEditText.setText(intent.getStringExtra("password"));
					loginPersonal();
				}
			}
		};
		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
	}
	
	private void unregisterBroadcastReceiver() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * Builds the IM user from the configured account type, app id and identifier, then logs in
	 * with the user signature. An error dismisses the dialog with one of two messages depending on
	 * the code; success goes on to loginSuccess with the identifier.
	 */
	private void loginTIM(final String loginTim,String useSig) {
		TIMUser user = new TIMUser();
		user.setAccountType(String.valueOf(IMConstant.ACCOUNT_TYPE)); //设置账户类型
		user.setAppIdAt3rd(String.valueOf(IMConstant.SDK_APP_ID));  //设置账户APPId
		user.setIdentifier(loginTim); //设置用户账号
		//发起登录请求
		//identifier - 用户帐号
		//userSig - 从腾讯云服务器获取的票据
		//callback - 登录回调，返回错误码和错误描述
		TIMManager.getInstance().login(IMConstant.SDK_APP_ID, user,useSig, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) { 
				//错误码 code 和错误描述 desc，可用于定位请求失败原因
				Log.e(TAG, "login error : code " + code + " " + desc);
				if (code == 6208) {
					remindDialog.dismissDialogToastMsg(Login.this, "登录失败，请重新登录~");
				} else {
					remindDialog.dismissDialogToastMsg(Login.this, "登录失败~");
				}
			}
			
			@Override
			public void onSuccess() {
				Log.i("loginIm", "登陆聊天服务器成功！");
				loginSuccess(loginTim);
			}
		});
				
	}
	
	/**
	 * Stores the IM name and password in MyApplication, then sets friend requests to need
	 * confirmation. On success, an empty nickname leads to the edit screen and otherwise the main
	 * screen opens. On failure the dialog is dismissed without navigating.
	 */
	private void loginSuccess(String name) {
        MyApplication.getInstance().setUserName(name);
        MyApplication.getInstance().setPassword(psw);
        TIMFriendshipManager.getInstance().setAllowType(TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM, new TIMCallBack() {
        	@Override
			public void onError(int code, String desc) {
				Log.e(TAG, "setAllowType failed,code:" + code + ",string:" + desc);
				if (!isFinishing()) {
					if (remindDialog.isShowing()) {
						remindDialog.dismiss();
					}
				}
			}

			@Override
			public void onSuccess() {
				Log.d(TAG, "setAllowType success");
				
				if (userInfo.getmNickName().isEmpty()) {
					enterToEdit();
				} else {
					enterMain();
				}
				
			}
		});
    }
	
	/**
	 * Navigates only while the dialog is showing, so a login the user cancelled by dismissing the
	 * dialog never opens the main screen.
	 */
	public void enterMain() {
		if (remindDialog != null && remindDialog.isShowing()) {
			remindDialog.dismiss();
			Intent intent = new Intent(context, cn.dorvemex.android.babyplan.ui.section.view.MainActivity_.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Uses the same dialog check as enterMain, then asks the user to set an avatar and nickname
	 * before opening the edit screen.
	 */
	public void enterToEdit() {
		if (remindDialog != null && remindDialog.isShowing()) {
			remindDialog.dismiss();
			ToastUtils.show(context, "请先设置头像与昵称", Toast.LENGTH_LONG);
			UIHelper.showEditInfoScene(context);
			finish();
		}
	}
}
