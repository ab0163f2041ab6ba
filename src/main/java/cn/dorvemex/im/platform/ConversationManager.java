package cn.dorvemex.im.platform;

import android.content.Context;

import cn.dorvemex.im.IMBase;
import cn.dorvemex.im.model.conversation.ChatConversation;
import cn.dorvemex.im.model.conversation.Conversation;
import cn.dorvemex.im.model.conversation.ConversationFactory;
import cn.dorvemex.im.model.conversation.FollowConversation_;
import cn.dorvemex.im.model.conversation.FriendConversation_;

import com.tencent.TIMConversation;
import com.tencent.TIMManager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The user's conversations: the SDK's chats, each with its last local message, followed by the
 * friend-request and follow conversations.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ConversationManager extends IMBase {

    @RootContext
    protected Context context;

    private final List<Conversation> chatConversations = new ArrayList<>();
    private final List<Conversation> customConversations = new ArrayList<>();

    public List<Conversation> getConversations() {
        List<Conversation> all = new ArrayList<>(chatConversations);
        all.addAll(customConversations);
        return all;
    }

    /** Rebuilds the chats from the SDK's list (System conversations are left out). */
    public void loadConversations() {
        chatConversations.clear();
        for (TIMConversation timConversation : TIMManager.getInstance().getConversionList()) {
            Conversation conversation = ConversationFactory.createConversation(timConversation);
            if (conversation instanceof ChatConversation) {
                conversation.loadLocalLastMessage();
                chatConversations.add(conversation);
            }
        }
    }

    /** Creates the friend-request and follow conversations once, then loads their newest page. */
    public void loadCustomConversation() {
        if (customConversations.isEmpty()) {
            customConversations.add(FriendConversation_.getInstance_(context));
            customConversations.add(FollowConversation_.getInstance_(context));
        }
        for (Conversation conversation : customConversations) {
            conversation.asyncGetRecentMessages(null);
        }
    }
}
