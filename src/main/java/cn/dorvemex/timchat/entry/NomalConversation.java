/*
 * Wraps one SDK conversation as a list row. The constructor takes the peer id as identify, keeps
 * the newest stored message unless it is deleted, and resolves a title from the group cache for
 * groups or from the saved nickname otherwise, falling back to the id. The summary and sort time
 * come from that message. The unread count, the read mark and the chat launch go straight to the
 * SDK conversation, and the avatar is looked up by id in TIMHelper's user map.
 */
package cn.dorvemex.timchat.entry;

import android.content.Context;
import android.content.Intent;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.UserUtils;
import cn.dorvemex.android.babyplan.bean.ChatUserInfo;
import cn.dorvemex.im.model.message.Message;
import cn.dorvemex.timchat.TIMHelper;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMGroupAssistant;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;

import java.util.Collections;
import java.util.List;

/**
 * A one-to-one or group chat of the list, over the SDK conversation. It starts with the chat's
 * last stored message; unread counts and read marks are the SDK's.
 */
public class NomalConversation extends Conversation {
    /** The chat screen (extras "chatType", "identify"). */
    public static final String CHAT_SCREEN = "cn.dorvemex.timchat.activity.TIMChatActivity";

    private final TIMConversation conversation;
    private TIMMessage lastMessage;

    public NomalConversation(TIMConversation conversation) {
        this.conversation = conversation;
        this.identify = conversation.getPeer();
        // At most one message is requested; if it is deleted, lastMessage stays null, giving an
        // empty summary and time 0, so the row sorts last.
        for (TIMMessage message : conversation.getLastMsgs(1)) {
            if (message.status() != TIMMessageStatus.HasDeleted) {
                lastMessage = message;
            }
        }
        if (conversation.getType() == TIMConversationType.Group) {
            List<TIMGroupCacheInfo> groups = TIMGroupAssistant.getInstance().getGroups(Collections.singletonList(identify));
            // The group name comes from the first cache entry for this id; an empty or null result
            // falls back to the id below.
            name = groups == null || groups.isEmpty() ? "" : groups.get(0).getGroupInfo().getGroupName();
        } else {
            name = UserUtils.getShowNick(identify);
        }
        if (name == null || name.isEmpty()) {
            name = identify;
        }
    }

    public TIMConversationType getType() {
        return conversation.getType();
    }

    /** The message to show; null shows none. */
    public void setLastMessage(Message message) {
        // Unwraps the im layer's Message to its TIMMessage; passing null clears both the summary
        // and the sort time.
        lastMessage = message == null ? null : message.getMessage();
    }

    @Override
    public String getAvatar() {
        ChatUserInfo user = TIMHelper.getInstance().getAllUser().get(identify);
        return user == null ? null : user.getAvatar();
    }

    @Override
    public String getLastMessageSummary(Context context) {
        if (lastMessage == null || lastMessage.getElementCount() == 0) {
            return "";
        }
        // Only the first element decides the summary: text shows the text itself, image and sound
        // show fixed strings, and any other type shows nothing.
        TIMElem elem = lastMessage.getElement(0);
        switch (elem.getType()) {
            case Text:
                return ((TIMTextElem) elem).getText();
            case Image:
                return context.getString(R.string.im_summary_image);
            case Sound:
                return context.getString(R.string.im_summary_sound);
            default:
                return "";
        }
    }

    @Override
    public long getLastMessageTime() {
        return lastMessage == null ? 0 : lastMessage.timestamp();
    }

    @Override
    public long getUnreadNum() {
        return conversation.getUnreadMessageNum();
    }

    @Override
    public void readAllMessage() {
        conversation.setReadMessage();
    }

    @Override
    public void navToDetail(Context context) {
        Intent intent = new Intent().setClassName(context, CHAT_SCREEN);
        // The conversation type is passed as an enum, which putExtra takes as a Serializable.
        intent.putExtra("chatType", conversation.getType());
        intent.putExtra("identify", identify);
        context.startActivity(intent);
    }
}
