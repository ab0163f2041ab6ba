package cn.dorvemex.im.model.message;

public enum MessageStatus {
    /**
     * 初始化状态
     */
    INIT,
    /**
     * 等待发送
     */
    WILL_SEND,
    /**
     * 发送中
     */
    SENDING,
    /**
     * 发送成功
     */
    SEND_SUCCESS,
    /**
     * 发送失败
     */
    SEND_FAIL,
    /**
     * 消息被删除
     */
    DELETED,
    /**
     * Setting DELETED through Message.changeStatus also removes the SDK message.
     */
    ;
}
