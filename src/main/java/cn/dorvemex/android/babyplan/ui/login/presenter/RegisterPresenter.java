/*
 * Validates a sign-up form and, if every check passes, sends the phone number, password and
 * verification code to the server through Network.register. Validation failures and server errors
 * reach the optional CommonCallback as text. On success the callback is told first, then the view
 * receives the phone number and password it registered with.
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
import cn.dorvemex.android.babyplan.ui.login.view.IRegisterView;
import cn.dorvemex.android.network.Callback;
import cn.dorvemex.android.network.Network;
import cn.dorvemex.android.network.bean.ErrorBean;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class RegisterPresenter extends BasePresenter<IRegisterView> implements IRegisterPresenter {

    @Bean
    Network network;

    @Override
    public void register(final String phoneNumber, final String password, final String verifyCode, final @Nullable CommonCallback callback) {
        // Without a view there is no context for the messages, so the call returns without telling
        // the callback.
        if (getView() == null) {
            return;
        }

        Context context = getView().getActivityContext();
        String error = null;

        // Checks run in order and the first failure wins; e.g. a valid phone with a password
        // shorter than Constant.PSW_MIN_LENGTH reports the length message, and its format and the
        // verify code are not checked.
        if (!NetworkConnUtils.isNetworkConnected(context)) {
            error = context.getString(R.string.network_not_connected);
        } else if (StringUtils.isEmpty(phoneNumber)) {
            error = context.getString(R.string.account_empty);
        } else if (!StringUtils.isMobileNO(phoneNumber)) {
            error = context.getString(R.string.phone_number_formatter_invalid);
        } else if (StringUtils.isEmpty(password)) {
            error = context.getString(R.string.psw_empty);
        } else if (password.length() < Constant.PSW_MIN_LENGTH || password.length() > Constant.PSW_MAX_LENGTH) {
            error = context.getString(R.string.psw_lenght_invalid);
        } else if (!StringUtils.isValidPsw(password)) {
            error = context.getString(R.string.psw_format_invalid);
        } else if (StringUtils.isEmpty(verifyCode)) {
            error = context.getString(R.string.verify_code_empty);
        }

        if (error != null) {
            if (callback != null) {
                callback.onFailure(error);
            }
        } else {
            network.register(phoneNumber, password, verifyCode, new Callback<Void>() {
                @Override
                public void onFailure(ErrorBean err) {
                    Log.e(TAG, "register failure=" + err);
                    if (callback != null) {
                        callback.onFailure(err.getMessage());
                    }
                }

                // Token expiry is ignored here, so neither the callback nor the view is told of
                // it.
                @Override
                public void onTokenExpired() {

                }

                @Override
                public void onSuccess(@Nullable Void data) {
                    Log.d(TAG, "register success.");
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    // Checked again because the view may detach while the request is in flight.
                    if (getView() != null) {
                        getView().onRegisterSuccess(phoneNumber, password);
                    }
                }
            });
        }
    }

}
