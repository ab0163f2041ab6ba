/*
 * Builds a FriendsManager and injects its Network; each getInstance_ call returns a new, unshared
 * instance.
 */
package cn.dorvemex.im.platform;

import android.content.Context;

import cn.dorvemex.android.network.Network_;

public final class FriendsManager_
    extends FriendsManager
{

    private Context context_;

    private FriendsManager_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static FriendsManager_ getInstance_(Context context) {
        return new FriendsManager_(context);
    }

    private void init_() {
        network = Network_.getInstance_(context_);
    }

    /**
     * Only context_ and the Network change here; the superclass keeps the context given at
     * construction for its string lookups.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
