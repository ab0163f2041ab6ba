/*
 * Builds a Conversation either from a ConversationType and an id or from an SDK conversation. C2C
 * and group both become ChatConversation, which looks up or wraps the SDK object, while FRIEND and
 * FOLLOW build their own classes with no arguments. Any other type, including UNKNOWN, SYSTEM and
 * the SDK's System type, yields null, so callers must check the result.
 */
package cn.dorvemex.im.model.conversation;

import android.support.annotation.Nullable;

import cn.dorvemex.im.IMBase;

import com.tencent.TIMConversation;

/**
 * class_name: ConversationFactory
 * package_name: cn.dorvemex.im.model.conversation
 * package introduction: 会话对象工厂
 */
public class ConversationFactory extends IMBase {
    @Nullable
    public static Conversation createConversation(String id, ConversationType type) {
        Conversation conversation = null;
        switch (type) {
            case C2C:
                conversation = new ChatConversation(id, false);
                break;
            case GROUP:
                conversation = new ChatConversation(id, true);
                break;
            case FRIEND:
                conversation = new FriendConversation();
                break;
            case FOLLOW:
                conversation = new FollowConversation();
                break;
            default:
                break;
        }
        return conversation;
    }

    /**
     * 提供会话类型的判定，从而使用不同的会话类来实例化
     * */
    @Nullable
    public static Conversation createConversation(TIMConversation timConversation) {
        Conversation conversation = null;
        switch (timConversation.getType()) {
            case C2C:
            case Group:
                conversation = new ChatConversation(timConversation);
                break;
            case System:
                break;
            default:
                break;
        }
        return conversation;
    }
}
