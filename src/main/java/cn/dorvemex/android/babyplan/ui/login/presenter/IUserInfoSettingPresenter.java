/*
 * Contract for saving a nickname and an avatar, reporting the outcome to an optional
 * callback.
 */
package cn.dorvemex.android.babyplan.ui.login.presenter;

import android.support.annotation.Nullable;

import cn.dorvemex.android.babyplan.ui.common.callback.CommonCallback;
import cn.dorvemex.android.babyplan.ui.common.presenter.IBasePresenter;

public interface IUserInfoSettingPresenter extends IBasePresenter{
    void setupUserInfo(String nickName, String avatar, @Nullable CommonCallback callback);
}
