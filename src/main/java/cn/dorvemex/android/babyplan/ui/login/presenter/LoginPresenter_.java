/*
 * Builds LoginPresenter instances bound to a context and fills the network and
 * followingBabiesPresenter fields from their own getInstance_ factories; rebind swaps the context
 * and repeats that wiring, replacing both fields.
 */
package cn.dorvemex.android.babyplan.ui.login.presenter;

import android.content.Context;

import cn.dorvemex.android.babyplan.ui.common.presenter.FollowingBabiesPresenter_;
import cn.dorvemex.android.network.Network_;

public final class LoginPresenter_
    extends LoginPresenter
{

    private Context context_;

    private LoginPresenter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call creates a new presenter; no instance is shared between callers.
     */
    public static LoginPresenter_ getInstance_(Context context) {
        return new LoginPresenter_(context);
    }

    private void init_() {
        network = Network_.getInstance_(context_);
        followingBabiesPresenter = FollowingBabiesPresenter_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
