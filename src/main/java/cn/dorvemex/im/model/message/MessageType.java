package cn.dorvemex.im.model.message;

/**
 * Visible only inside this package.
 */
enum MessageType {
    /**
     * @value 未知类型
     */
    MSG_TYPE_UNKNOWN,
    /**
     * @value 文本类型
     */
    MSG_TYPE_TEXT,
    /**
     * @value 图片类型
     */
    MSG_TYPE_IMAGE,
    /**
     * @value 表情类型
     */
    MSG_TYPE_EMOJI,
    /**
     * @value 语音类型
     */
    MSG_TYPE_SOUND,
    /**
     * @value 地理位置类型
     */
    MSG_TYPE_LOCATION,
    /**
     * @value 文件类型
     */
    MSG_TYPE_FILE,
    /**
     * @value 视频类型
     */
    MSG_TYPE_VIDEO,
    /**
     * @value 自定义类型
     */
    MSG_TYPE_CUSTOM,
    /**
     * @value 时间提示消息
     */
    MSG_TYPE_TIME_TIP,
    /**
     * @value 群文本消息
     */
    MSG_TYPE_GROUP_TIP,
    /**
     * @value 群系统提示
     */
    MSG_TYPE_GROUP_SYSTEM,
    /**
     * @value SNS系统提示
     */
    MSG_TYPE_SNS_SYSTEM,
    /**
     * @value 社区资料提示
     */
    MSG_TYPE_PROFILE_SYSTEM,
    /**
     * @value 多条汇聚消息
     */
    MSG_TYPE_MULTIPLE,
}
