/*
 * Starts an app update check for the running package. It reads the installed version code from
 * PackageManager and builds an ApInfo request marked as an android device with enforce check on.
 * It then attaches the caller's listener and starts the check on the given context, which must be
 * an Activity. The started CheckImpl is returned to the caller.
 */
package cn.dorvemex.android.babyplan.Util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralatro.lee.AppUpdate.ApInfo;
import com.dralatro.lee.AppUpdate.ApUpdateFactory;
import com.dralatro.lee.AppUpdate.CheckImpl;

public class CheckUpdate {


    public static CheckImpl checkVersion(Context context,
                                         boolean is_user_click,
						    CheckImpl.OnCheckListener callback) {

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // If the package lookup fails, packageInfo stays null and version code 0 is sent in
            // the request below.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 指定类型升级实例
        CheckImpl check = new ApUpdateFactory().createSpecifyCheck(
                new ApInfo().setPackageName(context.getPackageName())
						.setVersionCode(packageInfo==null?0:packageInfo.versionCode)
						.setDevice("android")
						.setIsClickCheck(is_user_click) //true 为点击检查 toast需要显示信息 false只从网络读取，只返回信息
						.setEnforceCheck(true)
			);

        // The listener is attached before startCheck so no result is missed; the next call casts
        // the context, so a non-Activity context throws ClassCastException.
        check.setOnCheckListener(callback);

        // 第一个参数为当前Activity
        check.startCheck((Activity) context);
        return check;
    }



}
