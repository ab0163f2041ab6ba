/*
 * Subclass of FriendConversation that holds an Android Context; getInstance_ makes a new instance
 * on each call, and rebind replaces the stored context and runs the empty init_ again.
 */
package cn.dorvemex.im.model.conversation;

import android.content.Context;

public final class FriendConversation_
    extends FriendConversation
{

    private Context context_;

    private FriendConversation_(Context context) {
        context_ = context;
        init_();
    }

    public static FriendConversation_ getInstance_(Context context) {
        return new FriendConversation_(context);
    }

    private void init_() {

    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
