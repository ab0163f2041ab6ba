/*
 * Shared IM constants: the admin sender id, the SDK app id and account type, and a set of refresh
 * action codes.
 */
package cn.dorvemex.im;

public class IMConstant {
    // IM系统管理员
    public static final String TIM_ADMIN = "babyadmin";

    public static final int SDK_APP_ID_DEBUG = 0;
    public static final int SDK_APP_ID_RELEASE = 0;
    public static final String ACCOUNT_TYPE_DEBUG = "YOUR_ACCOUNT_TYPE_DEBUG";
    public static final String ACCOUNT_TYPE_RELEASE = "YOUR_ACCOUNT_TYPE_RELEASE";
    /**
     * The active app id and account type both take the release values rather than the debug ones.
     */
    public static final int SDK_APP_ID = SDK_APP_ID_RELEASE;
    public static final String ACCOUNT_TYPE = ACCOUNT_TYPE_RELEASE;


    /**
     * Five separate int codes, numbered 100001 to 100005.
     */
    public static final int ACTION_REFRESH_FOLLOW = 100001;
    public static final int ACTION_REFRESH_GRANT = 100002;
    public static final int ACTION_REFRESH_FOLLOW_MSG = 100003;
    public static final int ACTION_REFRESH_BABIES = 100004;
    public static final int ACTION_REFRESH_COMMAND_STATUS = 100005;
}
