/*
 * Subclass that only holds a Context: each getInstance_ call builds a new object, rebind swaps the
 * stored context, and init_ has an empty body.
 */
package cn.dorvemex.im.event;

import android.content.Context;

public final class GroupAssistantEvent_
    extends GroupAssistantEvent
{

    private Context context_;

    private GroupAssistantEvent_(Context context) {
        context_ = context;
        init_();
    }

    public static GroupAssistantEvent_ getInstance_(Context context) {
        return new GroupAssistantEvent_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
