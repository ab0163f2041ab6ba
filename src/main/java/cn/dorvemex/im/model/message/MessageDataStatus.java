package cn.dorvemex.im.model.message;

/**
 * 消息数据状态
 */
public enum MessageDataStatus {
    /**
     * 初始化状态
     */
    INIT,
    /**
     * 下载中
     */
    DOWNLOADING,
    /**
     * 下载成功
     */
    DOWNLOAD_SUCCESS,
    /**
     * 下载失败
     */
    DOWNLOAD_FAIL,
}
