/*
 * Subclass that holds a Context; RefreshEvent.getInstance caches one instance built with a null
 * context, while each getInstance_ call makes a new one.
 */
package cn.dorvemex.im.event;

import android.content.Context;

public final class RefreshEvent_
    extends RefreshEvent
{

    private Context context_;

    private RefreshEvent_(Context context) {
        context_ = context;
        init_();
    }

    public static RefreshEvent_ getInstance_(Context context) {
        return new RefreshEvent_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
