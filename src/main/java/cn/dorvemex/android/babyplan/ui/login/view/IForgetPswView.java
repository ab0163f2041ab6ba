package cn.dorvemex.android.babyplan.ui.login.view;

import cn.dorvemex.android.babyplan.ui.common.view.IBaseView;

public interface IForgetPswView extends IBaseView {
    void onSubmitSuccess(String account, String password);
}
