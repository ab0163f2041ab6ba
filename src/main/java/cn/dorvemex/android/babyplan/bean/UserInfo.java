/*
 * Holds one account's profile, tokens, notification switches and followed children, and writes
 * them to and reads them from a per-account SharedPreferences file through the BpPrefsKeeper save
 * and restore callbacks. getUserInfo first reads UserInfoList to learn the current account name,
 * then builds a UserInfo for that name and reads its file, whose name comes from getPrefsName. The
 * result is cached in the static mUserInfo until a sync call or cleanUserInfo replaces it.
 * Followed children live both as the single regardBaby and as babyList, each stored as a JSON
 * string. setUserMsg fills the fields after a login, and cleanUserInfo or cleanValue reset them.
 */
package cn.dorvemex.android.babyplan.bean;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.YiBase64;
import cn.dorvemex.android.net.BabyApi;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserInfo implements BpPrefsKeeper.BpPrefsKeepable {
	private static final String TAG = "lqn-"	+ UserInfo.class.getSimpleName();
	/** 用户信息偏好文件名前缀 */
	private static final String USERINFO_PREFS_NAME = "bp_us_";
	private String mUserName;// 用户登陆id
	private String mPasswd;// 用户密码
	private String mPhoneNum;// 用户手机号，和mUserName相同
    private String mNickName;// 用户昵称
	private String mAvatarUrl;
	private int mGender;
	@SerializedName("access_token")
	private String mAccessToken;// 服务器给出认证token
	@SerializedName("expires_in")
	private long mAccessExpire;// 服务器给出认证token过期时间
	@SerializedName("refresh_token")
	private String mRefreshToken;// 用于token过期刷新
	private int mUId;// 用户id

	private boolean mRememberPasswd;
	private boolean mAutoLogin;
	private boolean isMsgTip;
	private boolean isMsgTipAudio;
	private boolean isMsgTipVibrator;
	private boolean isFirstLogin;
	private boolean isParent;// 是否家长
	private boolean isSendCommand;// 是端端还是子端(是否发命令)
	private BabyInfo regardBaby;// 当前关注的孩子
	private List<BabyInfo> babyList;

	private String useSig;//im登陆用户签名
	private String identifier;//用户名
	private String hxusername;
	private String hxpasswrod;

	/**
	 * Cache shared by every caller: getUserInfo fills it, and cleanUserInfo sets it back to null
	 * so that the next getUserInfo builds a fresh instance.
	 */
	public static UserInfo mUserInfo = null;

	/**
	 * The application context is kept rather than the caller's context, so the object outlives any
	 * Activity; getJid and getFullJid read it.
	 */
	private Context mContext;


	/**
	 * Sets the defaults a new account starts with; tokens, mUId and mGender stay at Java defaults
	 * (null, 0) until restore or setUserMsg sets them.
	 */
	public UserInfo(Context context, String userName) {
		mContext = context.getApplicationContext();
		mUserName = userName;
		mPasswd = "";
		regardBaby = null;
		isParent = false;
		isSendCommand = false;
		babyList = new ArrayList<>();
		mNickName = context.getString(R.string.nickname_default);
		mRememberPasswd = true;
		mAutoLogin = true;
		isFirstLogin = true;
		isMsgTip = true;
		isMsgTipAudio = true;
		isMsgTipVibrator = false;
	}

	/**
	 * Rebuilds only when UserInfoList has a current user and either nothing is cached or sync is
	 * true. If there is no current user, an existing cache is returned unchanged. If there is also
	 * no cache, a blank user with an empty name is created, and it is not read from any file.
	 */
	public static UserInfo getUserInfo(Context context, boolean sync) {
		BpPrefsKeeper.read(context, UserInfoList.getInstance());
		if (UserInfoList.getInstance().getUser() != null
				&& (mUserInfo == null || sync)) {
			mUserInfo = new UserInfo(context,
					UserInfoList.getInstance().getUser());
			BpPrefsKeeper.read(context, mUserInfo);
		}
		if (mUserInfo == null) {
			mUserInfo = new UserInfo(context, "");
		}
		return mUserInfo;
	}

	/**
	 * An Activity is swapped for its application context before delegating with sync false, so an
	 * existing cached instance is returned without rereading the file.
	 */
	public static UserInfo getUserInfo(Context context) {
		if (context instanceof Activity) {
			context = context.getApplicationContext();
			return getUserInfo(context, false);
		} else {
			return getUserInfo(context, false);
		}

	}

	@Override
	public String getPrefsName() {
		return USERINFO_PREFS_NAME + mUserName;
	}

	/**
	 * restore reads these same keys back. The password is stored through YiBase64.encode and
	 * decoded on restore. When no child is followed, isParent and isSendCommand are written as
	 * false, so a restored account never has a role without a child.
	 */
	@Override
	public void save(SharedPreferences.Editor editor) {
		editor.putString("username", mUserName);
		editor.putString("passwd",YiBase64.encode(mPasswd));
		editor.putString("phoneNum", mPhoneNum);
		editor.putString("accessToken", mAccessToken);
		editor.putLong("accessExpire", mAccessExpire);
		editor.putString("refreshToken", mRefreshToken);
		editor.putInt("uId", mUId);
		editor.putString("nickName", mNickName);
		editor.putString("avatarUrl", mAvatarUrl);
		editor.putInt("gender", mGender);
		editor.putBoolean("remember_pwd", mRememberPasswd);
		editor.putBoolean("auto_login", mAutoLogin);
		editor.putBoolean("msg_tip", isMsgTip);
		editor.putBoolean("msg_tip_audio", isMsgTipAudio);
		editor.putBoolean("msg_tip_vibrator", isMsgTipVibrator);
		editor.putBoolean("is_first_login", isFirstLogin);
		if (regardBaby != null) {
			editor.putString("regardBaby", regardBaby.toString());
			editor.putBoolean("isParent", isParent);
			editor.putBoolean("isSendCommand", isSendCommand);
		} else {
			editor.putString("regardBaby", "");
			editor.putBoolean("isParent", false);
			editor.putBoolean("isSendCommand", false);
		}

		// Each BabyInfo goes into the array through its string form, and getRegardList parses
		// every element back with Gson. BabyInfo.toString must therefore produce JSON that matches
		// BabyInfo's fields, and the same holds for regardBaby.
		JSONArray mJsonArray = new JSONArray();
		for (int i = 0; i < babyList.size(); i++) {
			mJsonArray.put(babyList.get(i));
		}
		editor.putString("regardList", mJsonArray.toString());
		editor.putString("identifier", identifier);
		editor.putString("userSig", useSig);

		editor.putString("hxusername", hxusername);
		editor.putString("hxpassword", hxpasswrod);
	}

	/**
	 * Missing keys fall back to the defaults given here, and some of these differ from the
	 * constructor's, for example auto_login, which becomes false.
	 */
	@Override
	public void restore(SharedPreferences prefs) {
		mUserName = prefs.getString("username", "");
		mPasswd = prefs.getString("passwd", "");
		// The password is decoded only when StringUtils accepts it as valid, so an empty stored
		// value stays empty.
		if(!StringUtils.isStringInvalid(mPasswd)){
			mPasswd = YiBase64.decode(mPasswd);
		}
		mPhoneNum = prefs.getString("phoneNum", "");
		mAccessToken = prefs.getString("accessToken", "");
		mAccessExpire = prefs.getLong("accessExpire", -1);
		mRefreshToken = prefs.getString("refreshToken", "");
		mUId = prefs.getInt("uId", -1);
		mNickName = prefs.getString("nickName", "麻麻~");
		mAvatarUrl = prefs.getString("avatarUrl", "");
		mGender = prefs.getInt("gender", 1);
		mRememberPasswd = prefs.getBoolean("remember_pwd", true);
		isMsgTip = prefs.getBoolean("msg_tip", true);
		isMsgTipAudio = prefs.getBoolean("msg_tip_audio", true);
		isMsgTipVibrator = prefs.getBoolean("msg_tip_vibrator", false);
		mAutoLogin = prefs.getBoolean("auto_login", false);
		isFirstLogin = prefs.getBoolean("is_first_login", true);

		// Both a missing key and the empty string that save writes when no child is followed give
		// a null regardBaby.
		String regardBabyStr = prefs.getString("regardBaby", null);
		if(TextUtils.isEmpty(regardBabyStr)){
			regardBaby = null;
		}else{
			regardBaby = new Gson().fromJson(regardBabyStr, BabyInfo.class);
		}
		isParent = prefs.getBoolean("isParent", false);
		isSendCommand = prefs.getBoolean("isSendCommand", false);
		// The list is replaced, not merged; if the stored JSON is malformed, the result holds only
		// the elements parsed before the error.
		babyList = getRegardList(prefs);
		identifier = prefs.getString("identifier", "");
		useSig = prefs.getString("userSig", "");
		hxusername = prefs.getString("hxusername", "");
		hxpasswrod = prefs.getString("hxpassword", "");
	}

	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getmPasswd() {
		return mPasswd;
	}

	public void setmPasswd(String mPasswd) {
		this.mPasswd = mPasswd;
	}

	public String getmPhoneNum() {
		return mPhoneNum;
	}

	public void setmPhoneNum(String mPhoneNum) {
		this.mPhoneNum = mPhoneNum;
	}

	public String getmAccessToken() {
		return mAccessToken;
	}

	public void setmAccessToken(String mAccessToken) {
		this.mAccessToken = mAccessToken;
	}

	public long getmAccessExpire() {
		return mAccessExpire;
	}

	public void setmAccessExpire(long mAccessExpire) {
		this.mAccessExpire = mAccessExpire;
	}

	public int getmUId() {
		return mUId;
	}

	public void setmUId(int mUId) {
		this.mUId = mUId;
	}

	public String getmNickName() {
		return mNickName;
	}

	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public String getmAvatarUrl() {
		return mAvatarUrl;
	}

	public void setmAvatarUrl(String mAvatarUrl) {
		this.mAvatarUrl = mAvatarUrl;
	}

	public int getmGender() {
		return mGender;
	}

	public void setmGender(int mGender) {
		this.mGender = mGender;
	}

	public boolean isRememberPasswd() {
		return mRememberPasswd;
	}

	public void setmRememberPasswd(boolean mRememberPasswd) {
		this.mRememberPasswd = mRememberPasswd;
	}

	public boolean isAutoLogin() {
		return mAutoLogin;
	}

	public void setmAutoLogin(boolean mAutoLogin) {
		this.mAutoLogin = mAutoLogin;
	}

	public boolean isMsgTip() {
		return isMsgTip;
	}

	public void setmIsMsgTip(boolean mIsMsgTip) {
		this.isMsgTip = mIsMsgTip;
	}

	public boolean isMsgTipAudio() {
		return isMsgTipAudio;
	}

	public void setmIsMsgTipAudio(boolean mIsMsgTipAudio) {
		this.isMsgTipAudio = mIsMsgTipAudio;
	}

	public boolean isMsgTipVibrator() {
		return isMsgTipVibrator;
	}

	public void setmIsMsgTipVibrator(boolean mIsMsgTipVibrator) {
		this.isMsgTipVibrator = mIsMsgTipVibrator;
	}

	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	public void setmIsFirstLogin(boolean mIsFirstLogin) {
		this.isFirstLogin = mIsFirstLogin;
	}

	public BabyInfo getRegardBaby() {
		return regardBaby;
	}

	public void setRegardBaby(BabyInfo regardBaby) {
		this.regardBaby = regardBaby;
	}

	public String getRegardName() {
		// Returns the id of the followed child, or "" when none is set.
		return (regardBaby == null) ? "" : regardBaby.getId();
	}

	public String getJid() {
		return mUserName + StringUtils.getRealmName(mContext);
	}

	public String getFullJid() {
		return mUserName + StringUtils.getResRealmName(mContext);
	}
	
	/**
	 * Adds the child to the front of babyList, replacing any entry with the same id. It becomes
	 * the current child only if current is true or no child was set yet. Example: list [A, B] with
	 * regardBaby A, then a call with B and false gives [B, A], and A stays current.
	 */
	public void setRegardBaby(Context context, BabyInfo baby, boolean current) {
		if (baby != null) {
			babyList = saveOrDeleteAccount(true, baby);
			if (current || regardBaby == null) {
				regardBaby = baby;
			}
		}
	}

	/**
	 * Removes the entry with the same id. regardBaby is cleared only when its id matches; isParent
	 * and isSendCommand are left as they are.
	 */
	public void deleteRegardBaby(Context context, BabyInfo baby) {
		if (baby != null) {
			babyList = saveOrDeleteAccount(false, baby);
			if (regardBaby != null && baby.getId().equals(regardBaby.getId())) {
				regardBaby = null;
			}
		}
	}

	public @NonNull
	List<BabyInfo> getRegardList() {
		if (babyList == null) {
			babyList = new ArrayList<>();
		}
		return babyList;
	}

	/**
	 * Matching is by id; a null regardId never matches and gives false.
	 */
	public boolean containRegardId(String regardId) {
		for (BabyInfo baby : babyList) {
			if (baby.getId().equals(regardId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Used for both adding and removing. Only the first entry with a matching id is dropped, then
	 * a saved child is inserted at index 0, so the list runs from most recent to oldest.
	 */
	private List<BabyInfo> saveOrDeleteAccount(Boolean isSave, BabyInfo baby) {
		if (baby != null) {
			if (babyList == null) {
				babyList = new ArrayList<>();
			}
			BabyInfo temp = null;
			for (BabyInfo mBabyInfo : babyList) {
				if (mBabyInfo.getId().equals(baby.getId())) {
					temp = mBabyInfo;
					break;
				}
			}
			if (temp != null) {
				babyList.remove(temp);
			}
			if (isSave) {
				babyList.add(0, baby);
			}
		}
		return babyList;
	}

	/**
	 * Reads the array written by save and parses each element's string with Gson; an empty or
	 * missing key yields an empty list.
	 */
	private List<BabyInfo> getRegardList(SharedPreferences sp) {
		List<BabyInfo> mOriginalValues = new ArrayList<>();
		String saveAccount = sp.getString("regardList", null);
		if (!TextUtils.isEmpty(saveAccount)) {
			try {
				JSONArray mJsonArray = new JSONArray(saveAccount);
				Log.v("TIMUserInfo", saveAccount);
				for (int i = 0; i < mJsonArray.length(); i++) {
					mOriginalValues.add(new Gson().fromJson(mJsonArray.get(i)
									.toString(), BabyInfo.class)
					);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mOriginalValues;
	}
	
	/**
	 * Copies the server profile and takes the tokens from BabyApi at call time, so it must run
	 * once BabyApi holds this login's tokens. Nothing is written to preferences here. identifier
	 * is taken from the server's hxusername. It returns false only for null info.
	 */
	public boolean setUserMsg(CurrentUserInfo info, String mPasswd) {
		if (info == null) {
			return false;
		} else {
			mUserName = info.getPhone();
			this.mPasswd = mPasswd;
			mPhoneNum = info.getPhone();
			mUId = info.getId();
			mNickName = info.getNickname();
			mAvatarUrl = info.getAvatar();
			mAccessToken = BabyApi.getAccessToken();
			mAccessExpire = BabyApi.getTokenExpire();
			mRefreshToken = BabyApi.getRefreshToken();
			mRememberPasswd = true;
			mAutoLogin = true;
			useSig=info.getUserSig();
			identifier=info.getHxusername();

			return true;
		}

	}
	/**
	 * Blanks login data and clears babyList in place. mUserName, regardBaby, mRefreshToken and the
	 * IM fields are kept. Setting the cache to null makes the next getUserInfo rebuild from
	 * preferences.
	 */
	public void cleanUserInfo(Context context) {
		mPasswd = "";
		mPhoneNum = "";
		mAccessToken = "";
		mAccessExpire = -1;
		mUId = 0;
		mNickName = "";
		mAvatarUrl = "";
		mGender = 1;
		mRememberPasswd = true;
		mAutoLogin = true;
		babyList.clear();
		mUserInfo = null;
	}

	/**
	 * Also blanks the name, so getPrefsName afterwards returns only the prefix.
	 */
	public void cleanValue(Context context) {
		mUserName = "";
		cleanUserInfo(context);
	}

	public String getmRefreshToken() {
		return mRefreshToken;
	}

	public void setmRefreshToken(String mRefreshToken) {
		this.mRefreshToken = mRefreshToken;
	}

	public boolean isParent() {
		return isParent;
	}

	public void setIsParent(boolean isParent) {
		this.isParent = isParent;
	}

	public boolean isSendCommand() {
		return isSendCommand;
	}

	public void setIsSendCommand(boolean isSendCommand) {
		this.isSendCommand = isSendCommand;
	}

	public String getUseSig() {
		return useSig;
	}

	public void setUseSig(String useSig) {
		this.useSig = useSig;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getHxpasswrod() {
		return hxpasswrod;
	}

	public void setHxpasswrod(String hxpasswrod) {
		this.hxpasswrod = hxpasswrod;
	}

	public String getHxusername() {
		return hxusername;
	}

	public void setHxusername(String hxusername) {
		this.hxusername = hxusername;
	}
}
