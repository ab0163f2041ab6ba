package cn.dorvemex.android.babyplan.ui.login.view;

import cn.dorvemex.android.babyplan.ui.common.view.IBaseView;

public interface IVerifyCodeView extends IBaseView {
    void onCountDownBegan(long duration);
    void onCountDown(long remaining);
    void onCountDownEnd();
}
