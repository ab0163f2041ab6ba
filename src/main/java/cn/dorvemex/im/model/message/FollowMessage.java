/*
 * Wraps an app-server follow notice as a message, with its id and user id turned into strings and
 * its seconds timestamp into a Date.
 */
package cn.dorvemex.im.model.message;

import cn.dorvemex.android.network.bean.BabyMessageBean;

import java.util.Date;

/**
 * 关注类消息
 */

public class FollowMessage extends BaseMessage {

    private BabyMessageBean messageBean;

    public FollowMessage(BabyMessageBean messageBean) {
        super(String.valueOf(messageBean.getId()), String.valueOf(messageBean.getUserId()), new Date(messageBean.getCreated() * 1000L));
        this.messageBean = messageBean;
    }
}
