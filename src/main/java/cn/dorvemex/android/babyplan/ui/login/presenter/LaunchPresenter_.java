/*
 * Builds LaunchPresenter with a Context; getInstance_ always returns a new instance, and rebind
 * only replaces the stored context, since init_ injects nothing.
 */
package cn.dorvemex.android.babyplan.ui.login.presenter;

import android.content.Context;

public final class LaunchPresenter_
        extends LaunchPresenter
{

    private Context context_;

    private LaunchPresenter_(Context context) {
        context_ = context;
        init_();
    }

    public static LaunchPresenter_ getInstance_(Context context) {
        return new LaunchPresenter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
