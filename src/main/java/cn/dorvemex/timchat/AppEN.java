package cn.dorvemex.timchat;

import cn.dorvemex.im.IMConstant;

/**
 * The IM app id and account type, as the old IM layer names them (the same values as IMConstant).
 */
public class AppEN {
	public static final int SDK_APP_ID = IMConstant.SDK_APP_ID;
	public static final String ACCOUNT_TYPE = IMConstant.ACCOUNT_TYPE;
}
