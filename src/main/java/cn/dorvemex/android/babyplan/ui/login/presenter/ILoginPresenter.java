/*
 * Contract for login: gets a local password for an account, logs in with an optional callback,
 * lists accounts, and sets up the avatar and the account.
 */
package cn.dorvemex.android.babyplan.ui.login.presenter;

import android.support.annotation.Nullable;

import cn.dorvemex.android.babyplan.ui.common.callback.CommonCallback;
import cn.dorvemex.android.babyplan.ui.common.presenter.IBasePresenter;

import java.util.ArrayList;

public interface ILoginPresenter extends IBasePresenter{

    @Nullable
    String getLocalPassword(String account);

    void login(String account, String password, @Nullable CommonCallback callback);

    @Nullable
    ArrayList<String> getAccountsList();

    void setupAvatar(String account);

    void setupAccount();

}
