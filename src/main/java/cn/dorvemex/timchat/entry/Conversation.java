package cn.dorvemex.timchat.entry;

import android.content.Context;

/**
 * A row of the conversation list: a chat, the friend requests or the follow messages. Rows sort
 * newest first.
 */
public abstract class Conversation implements Comparable<Conversation> {
    protected String identify;
    protected String name;

    /** The chat id or group id; null for the friend-request and follow rows. */
    public String getIdentify() {
        return identify;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The title of the row. */
    public String getName(Context context) {
        return name;
    }

    /** Avatar URL, or null for the default picture. */
    public abstract String getAvatar();

    public abstract String getLastMessageSummary(Context context);

    /** Time of the last message in seconds; 0 without one. */
    public abstract long getLastMessageTime();

    public abstract long getUnreadNum();

    public abstract void readAllMessage();

    public abstract void navToDetail(Context context);

    @Override
    public int compareTo(Conversation another) {
        long mine = getLastMessageTime();
        long other = another.getLastMessageTime();
        return mine > other ? -1 : mine < other ? 1 : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        String other = ((Conversation) obj).identify;
        return identify == null ? other == null : identify.equals(other);
    }

    @Override
    public int hashCode() {
        return identify == null ? getClass().hashCode() : identify.hashCode();
    }
}
