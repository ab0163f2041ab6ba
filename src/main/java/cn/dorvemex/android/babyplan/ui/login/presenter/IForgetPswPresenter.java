/*
 * Contract for submitting a password reset from the phone number, the new password, its repeat and
 * the verify code, with an optional callback for the outcome.
 */
package cn.dorvemex.android.babyplan.ui.login.presenter;

import android.support.annotation.Nullable;

import cn.dorvemex.android.babyplan.ui.common.callback.CommonCallback;
import cn.dorvemex.android.babyplan.ui.common.presenter.IBasePresenter;

public interface IForgetPswPresenter extends IBasePresenter {
    void submit(String phoneNumber, String newPsw, String repeatNewPsw, String verifyCode, @Nullable CommonCallback callback);
}
