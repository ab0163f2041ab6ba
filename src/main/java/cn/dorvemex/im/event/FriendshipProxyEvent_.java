/*
 * Subclass that only holds a Context: each getInstance_ call builds a new object, rebind swaps the
 * stored context, and init_ has an empty body.
 */
package cn.dorvemex.im.event;

import android.content.Context;

public final class FriendshipProxyEvent_
    extends FriendshipProxyEvent
{

    private Context context_;

    private FriendshipProxyEvent_(Context context) {
        context_ = context;
        init_();
    }

    public static FriendshipProxyEvent_ getInstance_(Context context) {
        return new FriendshipProxyEvent_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
