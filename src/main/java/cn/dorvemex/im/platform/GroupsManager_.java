package cn.dorvemex.im.platform;

import android.content.Context;

import cn.dorvemex.android.network.Network_;

/**
 * Generated subclass that injects the network bean. Each getInstance_ call creates a separate
 * manager with its own group list.
 */
public final class GroupsManager_
    extends GroupsManager
{

    private Context context_;

    private GroupsManager_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static GroupsManager_ getInstance_(Context context) {
        return new GroupsManager_(context);
    }

    private void init_() {
        network = Network_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
