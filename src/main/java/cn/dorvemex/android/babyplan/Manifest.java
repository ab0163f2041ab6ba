/*
 * Holds the app-defined C2D_MESSAGE permission name as one string constant.
 */
package cn.dorvemex.android.babyplan;

public final class Manifest {
    public static final class permission {
        //用户可定义权限，注册用
        public static final String C2D_MESSAGE = "cn.dorvemex.android.babyplan.permission.C2D_MESSAGE";
    }
}
