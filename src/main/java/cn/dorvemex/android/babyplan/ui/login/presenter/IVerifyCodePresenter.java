/*
 * Contract for requesting a verify code for a phone number, with a flag and an optional callback
 * for the outcome.
 */
package cn.dorvemex.android.babyplan.ui.login.presenter;

import android.support.annotation.Nullable;

import cn.dorvemex.android.babyplan.ui.common.callback.CommonCallback;
import cn.dorvemex.android.babyplan.ui.common.presenter.IBasePresenter;

public interface IVerifyCodePresenter extends IBasePresenter{

    void getVerifyCode(String phoneNumber, boolean isRegister, @Nullable CommonCallback callback);
}
