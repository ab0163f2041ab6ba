/*
 * Runs an app update check through CheckUpdate with the attached view's context and records the
 * outcome in MyApplication's need-update flag. When no view is attached, no check is made and the
 * flag is left as it was.
 */
package cn.dorvemex.android.babyplan.ui.login.presenter;

import android.util.Log;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.Util.CheckUpdate;
import cn.dorvemex.android.babyplan.ui.common.presenter.BasePresenter;
import cn.dorvemex.android.babyplan.ui.login.view.ILaunchView;

import com.dralatro.lee.AppUpdate.CheckImpl;

import org.androidannotations.annotations.EBean;

@EBean
public class LaunchPresenter extends BasePresenter<ILaunchView> implements ILaunchPresenter {


    @Override
    public void checkAppUpdate() {
        if (getView() != null){
            // Only results 2 and 3 change the flag. An error leaves whatever value was set before
            // and is only logged, and any other code is ignored.
            CheckUpdate.checkVersion(getView().getActivityContext(), false, new CheckImpl.OnCheckListener() {
                @Override
                public void onCheckFinish(int result) {
                    switch (result){
                        case CheckImpl.CHECK_ERROR: {
                            Log.e(TAG, "check update error");
                            break;
                        }
                        case CheckImpl.CHECK_NEED_UPDATE: {
                            Log.i(TAG, "check update finished, there is a new version and needs update.");
                            MyApplication.setIsNeedUpdate(true);
                            break;
                        }
                        case CheckImpl.CHECK_ISLASTEST: {
                            Log.i(TAG, "check update finished, current version is the newest.");
                            MyApplication.setIsNeedUpdate(false);
                            break;
                        }
                    }
                }
            });
        }
    }
}
