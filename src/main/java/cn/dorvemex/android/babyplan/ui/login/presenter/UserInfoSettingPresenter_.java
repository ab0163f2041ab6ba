/*
 * Creates UserInfoSettingPresenter instances bound to a context and sets the network field from
 * Network_.getInstance_; rebind swaps the context and repeats that.
 */
package cn.dorvemex.android.babyplan.ui.login.presenter;

import android.content.Context;

import cn.dorvemex.android.network.Network_;

public final class UserInfoSettingPresenter_
    extends UserInfoSettingPresenter
{

    private Context context_;

    private UserInfoSettingPresenter_(Context context) {
        context_ = context;
        init_();
    }

    public static UserInfoSettingPresenter_ getInstance_(Context context) {
        return new UserInfoSettingPresenter_(context);
    }

    private void init_() {
        network = Network_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
