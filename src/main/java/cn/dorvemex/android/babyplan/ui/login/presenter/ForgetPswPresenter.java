/*
 * Validates a password-reset form and, when every check passes, asks Network to reset the password
 * for the phone number with the verify code. The attached view supplies the context for string
 * lookups; with no view attached nothing happens at all. Results go two ways: the optional
 * CommonCallback gets success or a message, and on success the view also receives the phone number
 * and new password.
 */
package cn.dorvemex.android.babyplan.ui.login.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.NetworkConnUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.ui.common.callback.CommonCallback;
import cn.dorvemex.android.babyplan.ui.common.presenter.BasePresenter;
import cn.dorvemex.android.babyplan.ui.login.view.IForgetPswView;
import cn.dorvemex.android.network.Callback;
import cn.dorvemex.android.network.Network;
import cn.dorvemex.android.network.bean.ErrorBean;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class ForgetPswPresenter extends BasePresenter<IForgetPswView> implements IForgetPswPresenter {

    /**
     * Injected through the annotations; ForgetPswPresenter_ sets it in init_.
     */
    @Bean
    protected Network network;

    @Override
    public void submit(final String phoneNumber, final String newPsw, String repeatNewPsw, String verifyCode, @Nullable final CommonCallback callback) {
        if (getView() != null){
            Context context = getView().getActivityContext();
            // Checks run in order and only the first failure is reported, so a missing network
            // hides any form error; with a null callback, failures are dropped silently.
            String errorMsg = null;
            if (!NetworkConnUtils.isNetworkConnected(context)){
                errorMsg = context.getString(R.string.network_not_connected);
            }else if (StringUtils.isEmpty(phoneNumber)){
                errorMsg = context.getString(R.string.account_empty);
            }else if (!StringUtils.isMobileNO(phoneNumber)){
                errorMsg = context.getString(R.string.phone_number_formatter_invalid);
            }else if (StringUtils.isEmpty(newPsw)){
                errorMsg = context.getString(R.string.psw_empty);
            }else if (newPsw.length() < Constant.PSW_MIN_LENGTH || newPsw.length() > Constant.PSW_MAX_LENGTH){
                errorMsg = context.getString(R.string.psw_lenght_invalid);
            }else if (!StringUtils.isValidPsw(newPsw)){
                errorMsg = context.getString(R.string.psw_format_invalid);
            }else if (!newPsw.equals(repeatNewPsw)){
                errorMsg = context.getString(R.string.repeat_psw_incorrect);
            }else if (StringUtils.isEmpty(verifyCode)){
                errorMsg = context.getString(R.string.verify_code_empty);
            }
            if (errorMsg != null) {
                if (callback != null){
                    callback.onFailure(errorMsg);
                }
                return;
            }

            // The verify code is passed before the new password.
            network.resetPassword(phoneNumber, verifyCode, newPsw, new Callback<Void>() {
                @Override
                public void onSuccess(@Nullable Void aVoid) {
                    Log.d(TAG, "reset password success.");
                    // The callback runs before the view is told; the view is checked again because
                    // it may have detached during the request.
                    if (callback != null){
                        callback.onSuccess();
                    }
                    if (getView() != null){
                        getView().onSubmitSuccess(phoneNumber, newPsw);
                    }
                }

                @Override
                public void onFailure(ErrorBean errorBean) {
                    Log.e(TAG, "reset password fail, error="+errorBean);
                    if (callback != null){
                        callback.onFailure(errorBean.getMessage());
                    }
                }

                @Override
                public void onTokenExpired() {

                }
            });
        }
    }
}
