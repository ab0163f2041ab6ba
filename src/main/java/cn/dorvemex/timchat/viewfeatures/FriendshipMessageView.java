package cn.dorvemex.timchat.viewfeatures;

import cn.dorvemex.im.model.message.FriendMessage;

import java.util.List;

/**
 * A screen showing friend requests (FriendshipManagerPresenter's view).
 */
public interface FriendshipMessageView {
    /** The newest request (null: none) and the count of unread ones. */
    void onGetFriendshipLastMessage(FriendMessage message, long unreadCount);

    void onGetFriendshipMessage(List<FriendMessage> message);
}
