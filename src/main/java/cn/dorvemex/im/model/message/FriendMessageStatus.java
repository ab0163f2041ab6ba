package cn.dorvemex.im.model.message;

/**
 * 好友消息状态
 */

public enum FriendMessageStatus {

    /**
     * 初始化状态
     */
    INIT,
    /**
     * 已接受
     */
    ACCEPTED,
    /**
     * 已拒绝
     */
    REJECTED,
}
