/*
 * Subclass that holds a Context; MessageEvent.getInstance caches one instance built with a null
 * context, while each getInstance_ call makes a new one.
 */
package cn.dorvemex.im.event;

import android.content.Context;

public final class MessageEvent_
    extends MessageEvent
{

    private Context context_;

    private MessageEvent_(Context context) {
        context_ = context;
        init_();
    }

    public static MessageEvent_ getInstance_(Context context) {
        return new MessageEvent_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
