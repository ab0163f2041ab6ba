/*
 * Contract for registering with a phone number, verify code and password, reporting the outcome to
 * an optional callback.
 */
package cn.dorvemex.android.babyplan.ui.login.presenter;

import android.support.annotation.Nullable;

import cn.dorvemex.android.babyplan.ui.common.callback.CommonCallback;
import cn.dorvemex.android.babyplan.ui.common.presenter.IBasePresenter;

public interface IRegisterPresenter extends IBasePresenter {
    void register(String phoneNumber, String password, String verifyCode, @Nullable CommonCallback callback);
}
