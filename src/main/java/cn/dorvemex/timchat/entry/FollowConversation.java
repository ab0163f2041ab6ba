/*
 * Represents the follow-message row of the conversation list. It holds the newest follow message
 * and an unread count handed in by its creator, takes its title from a string resource, shows no
 * avatar, and sorts by the message's created time. Reading the row clears the count both here and
 * in TIMHelper, and tapping it starts the follow message screen by class name.
 */
package cn.dorvemex.timchat.entry;

import android.content.Context;
import android.content.Intent;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.ui.dear.MessageBean;
import cn.dorvemex.timchat.TIMHelper;

/**
 * The follow-message row: the newest follow message and the count of unread ones; it opens the
 * follow message screen.
 */
public class FollowConversation extends Conversation {
    public static final String FOLLOW_MESSAGE_SCREEN = "cn.dorvemex.android.babyplan.ui.dear.FollowMessage";

    private MessageBean lastMessage;
    private long unreadCount;

    public FollowConversation(MessageBean message, long unreadCount) {
        this.lastMessage = message;
        this.unreadCount = unreadCount;
    }

    public void setLastMessage(MessageBean message) {
        this.lastMessage = message;
    }

    public void setUnreadCount(long count) {
        this.unreadCount = count;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.im_row_follow_messages);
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
        String title = lastMessage.getTitle();
        // The title is preferred; a null or empty title falls back to the content, passed through
        // String.valueOf.
        return title == null || title.isEmpty() ? String.valueOf(lastMessage.getContent()) : title;
    }

    @Override
    public long getLastMessageTime() {
        // created is returned unchanged, so it must be in seconds to sort correctly against the
        // other rows.
        return lastMessage == null ? 0 : lastMessage.getCreated();
    }

    @Override
    public long getUnreadNum() {
        return unreadCount;
    }

    @Override
    public void readAllMessage() {
        unreadCount = 0;
        // Both the local count and TIMHelper's count are cleared, so FollowPresenter reads zero
        // when it rebuilds the row.
        TIMHelper.getInstance().setUnReadFollowMessageCount(0);
    }

    @Override
    public void navToDetail(Context context) {
        context.startActivity(new Intent().setClassName(context, FOLLOW_MESSAGE_SCREEN));
    }
}
