/*
 * Reads TIMHelper's follow messages and unread count, and hands the view the first list entry,
 * taken as the newest, together with that count.
 */
package cn.dorvemex.timchat.presenter;

import cn.dorvemex.android.babyplan.ui.dear.MessageBean;
import cn.dorvemex.timchat.TIMHelper;
import cn.dorvemex.timchat.viewfeatures.FriendFollowMessageView;

import java.util.List;

/**
 * The follow-message row: the newest follow message TIMHelper holds and its unread count.
 */
public class FollowPresenter {
    private final FriendFollowMessageView view;

    public FollowPresenter(FriendFollowMessageView view) {
        this.view = view;
    }

    public void getFriendFollowLastMessage() {
        List<MessageBean> list = TIMHelper.getInstance().getFollowMessageList();
        // An empty list gives the view null, so the row shows no message.
        view.onGetFollowLastMessage(list.isEmpty() ? null : list.get(0), TIMHelper.getInstance().getUnReadFollowMessageCount());
    }
}
