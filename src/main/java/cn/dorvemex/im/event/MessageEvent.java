package cn.dorvemex.im.event;

import cn.dorvemex.im.IMBase;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * class_name: MessageEvent
 * package_name: cn.dorvemex.im.event
 * package introduction: 负责处理腾讯IM接收新消息事件
 */
@EBean
public class MessageEvent extends IMBase implements TIMMessageListener {
    /**
     * Returning false leaves the messages for other listeners to handle; nothing is processed
     * here.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        return false;
    }
}
