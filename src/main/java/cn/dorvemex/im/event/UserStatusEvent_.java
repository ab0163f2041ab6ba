/*
 * Subclass that only holds a Context: each getInstance_ call builds a new object, rebind swaps the
 * stored context, and init_ has an empty body.
 */
package cn.dorvemex.im.event;

import android.content.Context;

public final class UserStatusEvent_
    extends UserStatusEvent
{

    private Context context_;

    private UserStatusEvent_(Context context) {
        context_ = context;
        init_();
    }

    public static UserStatusEvent_ getInstance_(Context context) {
        return new UserStatusEvent_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
