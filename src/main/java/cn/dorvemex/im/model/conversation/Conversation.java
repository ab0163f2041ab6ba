/*
 * Holds the state that every conversation kind shares (an identifier, the cached messages, the
 * last message and the unread count) and declares the loading, deleting, read-marking and
 * receiving operations that subclasses implement. The copy constructor and copyConversation take
 * the other object's list by reference, so afterwards both objects change one and the same list.
 */
package cn.dorvemex.im.model.conversation;

import cn.dorvemex.im.callback.IMCallback;
import cn.dorvemex.im.callback.IMLoadCallback;
import cn.dorvemex.im.model.message.BaseMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * class_name: Conversation
 * package_name: cn.dorvemex.im.model.conversation
 * package introduction: 一个会话，包含了用户当前的所有信息，并且提供了一些接口
 */

public abstract class Conversation {
    protected final String TAG = this.getClass().getSimpleName();
    // 会话id
    protected String identifier;
    // 缓存的消息
    protected ArrayList<BaseMessage> messagesList;
    // 最后一条消息
    protected BaseMessage lastMessage;
    // 未读消息的数量
    protected long unreadCount;

    Conversation(Conversation conversation) {
        identifier = conversation.getIdentifier();
        messagesList = conversation.getMessagesList();
        lastMessage = conversation.getLastMessage();
        unreadCount = conversation.getUnreadCount();
    }

    /**
     * Starts with an empty list, no last message and an unread count of zero.
     */
    Conversation(String identifier) {
        this.identifier = identifier;
        messagesList = new ArrayList<>();
    }


    /**
     * getter
     * */
    public String getIdentifier() {
        return identifier;
    }

    public ArrayList<BaseMessage> getMessagesList() {
        // Returns the live list, so any change a caller makes goes straight into this
        // conversation's cache.
        return messagesList;
    }

    public BaseMessage getLastMessage() {
        return lastMessage;
    }

    public long getUnreadCount() {
        return unreadCount;
    }


    /**
     * 清空缓存的消息列表
     * */
    public void releaseConversation() {
        // Only the cached list is emptied; lastMessage and unreadCount keep their values.
        messagesList.clear();
    }

    /**
     * Unlike the copy constructor, this keeps the conversation's own identifier.
     */
    public void copyConversation(Conversation conversation) {
        messagesList = conversation.getMessagesList();
        lastMessage = conversation.getLastMessage();
        unreadCount = conversation.getUnreadCount();
    }

    /**
     * 从本地加载最后一条消息
     * */
    public abstract void loadLocalLastMessage();

    /**
     * 异步获取最近的一页消息
     * @param callBack 从SDK获取的消息处理完成后的回调
     * */
    public abstract void asyncGetRecentMessages(IMLoadCallback callBack);

    /**
     * 异步获取较早的一页消息
     * @param callBack 从SDK获取的消息处理完成后的回调
     * */
    public abstract void asyncGetEarlierMessages(IMLoadCallback callBack);

    /**
     * 删除某一条消息，该接口无IM协议，即只会删除本地消息
     * @param position 待删除的消息在消息列表中的位置，如果超范围，则不做任何处理
     * @param callBack 删除消息的回调
     * */
    public abstract void deleteMessage(int position, IMCallback callBack);

    /**
     * 删除所有消息，无IM协议
     * @param callBack 删除所有的消息是否成功的回调
     * */
    public abstract void deleteAllMessage(IMCallback callBack);

    /**
     * 把所有的消息标记为已读消息，会更新未读消息数量
     * */
    public abstract void markAllMessageAsRead();

    /**
     * 本地收到新消息时会调用此方法
     * @param msgs 消息列表
     * */
    public abstract void onReceiveNewMessages(List msgs);
}
