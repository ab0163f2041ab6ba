/*
 * Abstract base holding the id, sender, send time and read flag common to the message models, all
 * set in the constructor and exposed through getters.
 */
package cn.dorvemex.im.model.message;

import java.util.Date;

import org.androidannotations.annotations.EBean;

/**
 * 消息基类
 */
@EBean
public abstract class BaseMessage {

    protected final String TAG = getClass().getSimpleName();
    protected String id;
    protected String sender;
    protected Date timestamp;

    public String getId() {
        return id;
    }

    public String getSender() {
        return sender;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    protected boolean isRead;

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        // The read flag only moves from false to true; passing false, or true again, leaves it as
        // it is.
        if (!isRead && read) {
            isRead = true;
        }
    }

    public BaseMessage(String id, String sender, Date timestamp) {
        this.id = id;
        this.sender = sender;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = super.equals(obj);
        if (!result) {
            if (obj instanceof FollowMessage) {
                FollowMessage followMessage = (FollowMessage) obj;
                result = followMessage.getId().equals(id);
            }
        }
        return result;
    }
}
