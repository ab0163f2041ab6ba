package cn.dorvemex.timchat.viewfeatures;

import com.tencent.TIMConversation;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;

import java.util.List;

/**
 * The conversation list screen, as ConversationPresenter drives it.
 */
public interface ConversationView {
    void initView(List<TIMConversation> conversationList);

    /** A new or changed message; null asks for a plain redraw. */
    void updateMessage(TIMMessage message);

    void updateFriendshipMessage();

    void removeConversation(String identify);

    void updateGroupInfo(TIMGroupCacheInfo info);

    void refresh();
}
