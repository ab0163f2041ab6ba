package cn.dorvemex.im.model.conversation;

import android.util.Log;

import cn.dorvemex.android.network.bean.BabyMessageBean;
import cn.dorvemex.im.callback.IMCallback;
import cn.dorvemex.im.callback.IMLoadCallback;
import cn.dorvemex.im.model.message.BaseMessage;
import cn.dorvemex.im.model.message.FollowMessage;

import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * FollowConversation is a subclass of {@link Conversation},
 * and is used to process message like follow request.
 */
@EBean
public class FollowConversation extends Conversation {
    private final static String FOLLOW_CONVERSATION_IDENTIFIER = "cn.dorvemex.im.model.conversation.follow";

    public FollowConversation() {
        super(FOLLOW_CONVERSATION_IDENTIFIER);
    }

    @Override
    public void loadLocalLastMessage() {
        /*Nothing to do since no local message is cached for this conversation*/
    }

    @Override
    public void asyncGetRecentMessages(IMLoadCallback callBack) {
       /*Nothing to do since no message could be loaded for this conversation*/
    }

    @Override
    public void asyncGetEarlierMessages(IMLoadCallback callBack) {
        /*Nothing to do since no message could be loaded for this conversation*/
    }

    @Override
    public void deleteMessage(int position, IMCallback callBack) {
        /*Nothing to do since there is no local cache for follow message*/
    }

    @Override
    public void deleteAllMessage(IMCallback callback) {
        // The follow messages are kept only in memory, so clearing the list removes them all.
        messagesList.clear();
        unreadCount = 0;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void markAllMessageAsRead() {
      unreadCount = 0;
    }

    @Override
    public void onReceiveNewMessages(List messages) {
        for (Object object : messages) {
            if (! (object instanceof BabyMessageBean)) {
                Log.e(TAG, "The message received isn't BabyMessageBean, skip it.");
                continue;
            }

            // Only BabyMessageBean instances are turned into messages; anything else in the list
            // is logged and dropped, so a mixed list is partly applied.
            BabyMessageBean messageBean = (BabyMessageBean) object;
            FollowMessage newMessage = new FollowMessage(messageBean);

            //插入到第一条比它旧的消息之前，保持按时间戳降序
            int insertPos = messagesList.size();
            // The list is kept newest first. The new message goes before the first strictly older
            // one, so equal timestamps land after existing ones; with none older it is appended.
            for (BaseMessage message : messagesList) {
                if (message.getTimestamp().getTime() < newMessage.getTimestamp().getTime()) {
                    // indexOf relies on equals; if an equal message sits earlier, the position
                    // found can differ from this element's.
                    insertPos = messagesList.indexOf(message);
                    break;
                }
            }

            messagesList.add(insertPos, newMessage);

            // Only unread beans raise the count; markAllMessageAsRead and deleteAllMessage reset it.
            if (! messageBean.isRead()) {
                ++unreadCount;
            }
        }
    }
}
