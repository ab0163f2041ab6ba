/*
 * Models a friend request from the IM pendency list, whose requester identifier serves as both
 * message id and sender, plus a status the caller sets.
 */
package cn.dorvemex.im.model.message;

import com.tencent.TIMFriendPendencyItem;

import java.util.Date;

public class FriendMessage extends BaseMessage {

    private TIMFriendPendencyItem item;
    /**
     * Null until setStatus is called; neither constructor sets it.
     */
    private FriendMessageStatus status;

    public TIMFriendPendencyItem getItem() {
        return item;
    }

    public FriendMessageStatus getStatus() {
        return status;
    }

    public void setStatus(FriendMessageStatus status) {
        this.status = status;
    }

    public FriendMessage(TIMFriendPendencyItem item) {
        super(item.getIdentifier(), item.getIdentifier(), new Date(item.getAddTime() * 1000L));
        this.item = item;
    }

    /**
     * Built from an identifier alone, with no pendency item and the current time as timestamp.
     */
    public FriendMessage(String identifier){
        super(identifier, identifier, new Date());
    }
}
