package cn.dorvemex.android.babyplan.ui.login.view;

import cn.dorvemex.android.babyplan.ui.common.view.IBaseView;

public interface IRegisterView extends IBaseView {
    void onRegisterSuccess(String account, String password);
}
