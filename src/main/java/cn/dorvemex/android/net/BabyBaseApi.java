package cn.dorvemex.android.net;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;

/**
 * The backend's addresses, read from res/values/config.xml, and the OAuth token in use.
 */
public class BabyBaseApi {
	public static final String USER_CENTER_URL = MyApplication.getContext().getString(R.string.user_center_url);
	public static final String OAUTH_URL = MyApplication.getContext().getString(R.string.oauth_url);
	public static final String DREAM_BABY_PLAN_URL = MyApplication.getContext().getString(R.string.baby_plan_url);
	/** A baby's card: this plus the baby's account is what its QR code holds. */
	public static final String TDC_URL = MyApplication.getContext().getString(R.string.tdc_url);

	protected static String accessToken;
	protected static String refreshToken;
	protected static long tokenExpire;
}
