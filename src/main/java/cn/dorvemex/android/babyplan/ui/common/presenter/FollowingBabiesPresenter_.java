/*
 * Process-wide single instance of FollowingBabiesPresenter, built with the application context so
 * it is not tied to the activity that first asks for it. getInstance_ creates it on the first call
 * only, wires Network in init_ after construction, and returns the same object afterwards. Because
 * init_ runs after the super constructor, network is still null while FollowingBabiesPresenter's
 * constructor runs.
 */
package cn.dorvemex.android.babyplan.ui.common.presenter;

import android.content.Context;

import cn.dorvemex.android.network.Network_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FollowingBabiesPresenter_
    extends FollowingBabiesPresenter
{

    private Context context_;
    private static FollowingBabiesPresenter_ instance_;

    private FollowingBabiesPresenter_(Context context) {
        super(context);
        context_ = context;
    }

    public static FollowingBabiesPresenter_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the view-change notifier while building, so the singleton is not registered
            // with whatever view is currently being built, then restores the previous notifier.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FollowingBabiesPresenter_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        network = Network_.getInstance_(context_);
    }

}
