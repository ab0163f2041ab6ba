/*
 * Concrete BabyMessagePresenter whose Network comes from Network_.getInstance_ with the stored
 * context. getInstance_ builds a fresh presenter on every call, and rebind replaces the context
 * and fetches Network again.
 */
package cn.dorvemex.android.babyplan.ui.common.presenter;

import android.content.Context;

import cn.dorvemex.android.network.Network_;

public final class BabyMessagePresenter_
    extends BabyMessagePresenter
{

    private Context context_;

    private BabyMessagePresenter_(Context context) {
        context_ = context;
        init_();
    }

    public static BabyMessagePresenter_ getInstance_(Context context) {
        return new BabyMessagePresenter_(context);
    }

    private void init_() {
        network = Network_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
