package cn.dorvemex.android.babyplan.ui.login.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.ui.common.callback.CommonCallback;
import cn.dorvemex.android.babyplan.ui.common.presenter.BasePresenter;
import cn.dorvemex.android.babyplan.ui.login.view.IVerifyCodeView;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.DreamErrorMessage;
import cn.dorvemex.android.net.SimpleAPIListener;

import org.androidannotations.annotations.EBean;

/**
 * Asks the user centre for a verify code and, once it is sent, drives the view's 60-second resend
 * countdown.
 */
@EBean
public class VerifyCodePresenter extends BasePresenter<IVerifyCodeView> implements IVerifyCodePresenter {

    private static final long COUNT_DOWN_SECONDS = 60;
    private CountDownTimer timer;

    @Override
    public void getVerifyCode(String phoneNumber, boolean isRegister, @Nullable final CommonCallback callback) {
        if (getView() == null) {
            return;
        }
        final Context context = getView().getActivityContext();
        BabyApi.getInstance(context).getCheckNum(phoneNumber, isRegister, new SimpleAPIListener() {
            @Override
            public void onResult(Object result) {
                if (callback != null) {
                    callback.onSuccess();
                }
                if (getView() != null) {
                    startCountDown();
                }
            }

            @Override
            public void onError(Object e, int errorNo) {
                String msg = context.getString(R.string.send_check_num_fail);
                if (e instanceof DreamErrorMessage && "10101".equals(((DreamErrorMessage) e).getCode())) {
                    msg = context.getString(R.string.phone_number_registered);
                }
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }
        });
    }

    private void startCountDown() {
        getView().onCountDownBegan(COUNT_DOWN_SECONDS);
        timer = new CountDownTimer(COUNT_DOWN_SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getView() != null) {
                    getView().onCountDown(millisUntilFinished / 1000);
                }
            }

            @Override
            public void onFinish() {
                if (getView() != null) {
                    getView().onCountDownEnd();
                }
            }
        }.start();
    }

    @Override
    public void onDestroy(boolean isConfigChanged) {
        super.onDestroy(isConfigChanged);
        if (timer != null) {
            timer.cancel();
        }
    }
}
