package cn.dorvemex.timchat.presenter;

import cn.dorvemex.timchat.viewfeatures.ConversationView;

import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;

/**
 * Feeds the conversation list: the SDK's conversations, then every new message as it arrives
 * (after MessageEvent has taken the control messages).
 */
public class ConversationPresenter implements TIMMessageListener {
    private final ConversationView view;

    public ConversationPresenter(ConversationView view) {
        this.view = view;
        TIMManager.getInstance().addMessageListener(this);
    }

    /** Loads the conversations into the view, then the friend-request row. */
    public void getConversation() {
        view.initView(TIMManager.getInstance().getConversionList());
        view.updateFriendshipMessage();
    }

    /** Removes the conversation from the list; its messages stay. */
    public boolean delConversation(TIMConversationType type, String id) {
        return TIMManager.getInstance().deleteConversation(type, id);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage message : list) {
            view.updateMessage(message);
        }
        return false;
    }
}
