/*
 * Base for messages backed by an SDK message: id, send time and self flag come from it, read
 * marking and deletion are passed back to it, and equality is by SDK message id. Subclasses supply
 * isValidType and convertCache, which copies local files into the cache.
 */
package cn.dorvemex.im.model.message;

import android.content.Context;

import com.tencent.TIMMessage;

import java.util.Date;

/**
 * 消息基类
 */
public abstract class Message extends BaseMessage {

    protected TIMMessage message;
    /**
     * Null until changeStatus is first called; no constructor sets it.
     */
    protected MessageStatus status;

    public MessageStatus getStatus() {
        return status;
    }

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * 缓存转换
     */
    protected boolean needConvertCache;

    public boolean isNeedConvertCache() {
        return needConvertCache;
    }

    public abstract void convertCache(Context context);

    /**
     * 是否自发消息
     */
    protected boolean isSelf;

    public boolean isSelf() {
        return isSelf;
    }

    /**
     * 是否有效消息，验证是目前有效类型
     *
     * @return true 有效, false 无效
     */
    public abstract boolean isValidType();

    @Override
    public void setRead(boolean read) {
        super.setRead(true);
        if (read) {
            message.getConversation().setReadMessage(message);
        }
    }

    protected Message(TIMMessage message, String sender) {
        // The SDK timestamp is in seconds and becomes milliseconds; whether the current user sent
        // it is the SDK message's word.
        super(message.getMsgId(), sender, (new Date(message.timestamp() * 1000L)));
        this.message = message;
        this.needConvertCache = false;
        this.isSelf = message.isSelf();
    }

    /**
     * 消息
     *
     * @param message TIMMessage
     */
    public Message(TIMMessage message) {
        this(message, message.getSender());
        this.isSelf = message.isSelf();
        // Unlike the protected constructor, this one copies the SDK message's read flag, so the
        // message can start as read.
        this.isRead = message.isRead();
    }

    /**
     * 改变消息state
     *
     * @param state MessageStatus
     */
    public void changeStatus(MessageStatus state) {
        // Repeating the current status does nothing, so DELETED removes the SDK message only the
        // first time it arrives; any other status just updates the field.
        if (status != state) {
            status = state;
            if (state == MessageStatus.DELETED) {
                message.remove();
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = super.equals(obj);
        if (!result) {
            if (obj instanceof Message) {
                Message message = (Message) obj;
                // Compares SDK message ids, so two wrappers of the same SDK message are equal.
                result = message.message.getMsgId().equals(this.message.getMsgId());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "message=" + message + ", sender=" + sender + ", status=" + status + ", timestamp=" + timestamp;
    }
}
