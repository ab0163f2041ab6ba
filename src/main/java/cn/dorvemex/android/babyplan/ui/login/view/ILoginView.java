package cn.dorvemex.android.babyplan.ui.login.view;

import android.graphics.Bitmap;

import cn.dorvemex.android.babyplan.ui.common.view.IBaseView;

public interface ILoginView extends IBaseView {
    void setupAccount(String account, String password);
    void setupAvatarImage(Bitmap bitmap);
    void onNeedSetupUserInfo();
    void onPresentMainScene();
}
