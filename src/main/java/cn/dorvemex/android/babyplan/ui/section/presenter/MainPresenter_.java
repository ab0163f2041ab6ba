/*
 * Subclass of MainPresenter that holds a Context. Each getInstance_ call builds a new instance,
 * and rebind swaps the context and reruns the empty init_ hook.
 */
package cn.dorvemex.android.babyplan.ui.section.presenter;

import android.content.Context;

public final class MainPresenter_
    extends MainPresenter
{

    private Context context_;

    private MainPresenter_(Context context) {
        context_ = context;
        init_();
    }

    public static MainPresenter_ getInstance_(Context context) {
        return new MainPresenter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
