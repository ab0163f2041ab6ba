package cn.dorvemex.timchat.viewfeatures;

import cn.dorvemex.android.babyplan.ui.dear.MessageBean;

/**
 * A screen showing follow messages (FollowPresenter's view).
 */
public interface FriendFollowMessageView {
    /** The newest follow message (null: none) and the count of unread ones. */
    void onGetFollowLastMessage(MessageBean message, long unreadCount);
}
