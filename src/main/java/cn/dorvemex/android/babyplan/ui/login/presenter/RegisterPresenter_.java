/*
 * Creates RegisterPresenter instances bound to a context and sets the network field from
 * Network_.getInstance_; rebind replaces the context and fetches that field again.
 */
package cn.dorvemex.android.babyplan.ui.login.presenter;

import android.content.Context;

import cn.dorvemex.android.network.Network_;

public final class RegisterPresenter_
    extends RegisterPresenter
{

    private Context context_;

    private RegisterPresenter_(Context context) {
        context_ = context;
        init_();
    }

    public static RegisterPresenter_ getInstance_(Context context) {
        return new RegisterPresenter_(context);
    }

    private void init_() {
        network = Network_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
