/*
 * Represents the friend-request row of the list from the newest FriendMessage. The summary names
 * the requester, the sort time converts the message timestamp to seconds, and tapping the row
 * starts the friend request screen. The unread count starts at 0 and changes only through
 * setUnreadCount; readAllMessage zeroes it here alone, without touching any stored count.
 */
package cn.dorvemex.timchat.entry;

import android.content.Context;
import android.content.Intent;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.im.model.message.FriendMessage;

/**
 * The friend-request row: the newest request and the count of unread ones.
 */
public class FriendshipConversation extends Conversation {
    /** The screen listing friend requests to accept or refuse. */
    public static final String FRIEND_REQUESTS_SCREEN = "cn.dorvemex.android.babyplan.ui.dear.FriendRequestActivity";

    private FriendMessage lastMessage;
    private long unreadCount;

    public FriendshipConversation(FriendMessage message) {
        this.lastMessage = message;
    }

    public void setLastMessage(FriendMessage message) {
        this.lastMessage = message;
    }

    public void setUnreadCount(long count) {
        this.unreadCount = count;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.im_row_friend_requests);
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public String getLastMessageSummary(Context context) {
        if (lastMessage == null) {
            return "";
        }
        // The item's nickname is preferred; with no item, or an empty nickname, the sender id is
        // shown instead.
        String who = lastMessage.getItem() == null || lastMessage.getItem().getNickname().isEmpty()
                ? lastMessage.getSender() : lastMessage.getItem().getNickname();
        return context.getString(R.string.im_summary_friend_request, who);
    }

    @Override
    public long getLastMessageTime() {
        // The timestamp is a Date in milliseconds; dividing by 1000 gives the seconds that
        // compareTo expects, e.g. 1500000000123 ms becomes 1500000000.
        return lastMessage == null ? 0 : lastMessage.getTimestamp().getTime() / 1000;
    }

    @Override
    public long getUnreadNum() {
        return unreadCount;
    }

    @Override
    public void readAllMessage() {
        unreadCount = 0;
    }

    @Override
    public void navToDetail(Context context) {
        context.startActivity(new Intent().setClassName(context, FRIEND_REQUESTS_SCREEN));
    }
}
