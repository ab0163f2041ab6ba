package cn.dorvemex.timchat.presenter;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.Util.UserUtils;
import cn.dorvemex.im.callback.IMCallback;
import cn.dorvemex.im.callback.IMLoadCallback;
import cn.dorvemex.im.model.conversation.FriendConversation;
import cn.dorvemex.im.model.conversation.FriendConversation_;
import cn.dorvemex.im.model.message.BaseMessage;
import cn.dorvemex.im.model.message.FriendMessage;
import cn.dorvemex.timchat.viewfeatures.FriendshipMessageView;

import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend requests for a view, over the im layer's FriendConversation: the newest request with the
 * unread count, the whole list, answers to a request, and the read mark.
 */
public class FriendshipManagerPresenter {
    private final FriendshipMessageView view;
    private final FriendConversation conversation = FriendConversation_.getInstance_(MyApplication.getContext());

    public FriendshipManagerPresenter(FriendshipMessageView view) {
        this.view = view;
    }

    /** Loads the newest page; the view gets the newest request (null: none) and the unread count. */
    public void getFriendshipLastMessage() {
        conversation.asyncGetRecentMessages(new IMLoadCallback() {
            @Override
            public void onLoadSuccess(boolean isFinished) {
                view.onGetFriendshipLastMessage(conversation.getMessagesList().isEmpty() ? null
                        : (FriendMessage) conversation.getLastMessage(), conversation.getUnreadCount());
            }

            @Override
            public void onLoadError(String errorInfo) {
            }
        });
    }

    /** Loads the newest page; the view gets every request loaded, newest first. */
    public void getFriendshipMessage() {
        conversation.asyncGetRecentMessages(new IMLoadCallback() {
            @Override
            public void onLoadSuccess(boolean isFinished) {
                List<FriendMessage> list = new ArrayList<>();
                for (BaseMessage message : conversation.getMessagesList()) {
                    list.add((FriendMessage) message);
                }
                view.onGetFriendshipMessage(list);
            }

            @Override
            public void onLoadError(String errorInfo) {
            }
        });
    }

    /** Accepts (the two become friends) or refuses the request from identifier. */
    public void answerFriendRequest(String identifier, boolean accept, IMCallback callback) {
        conversation.acceptdResponse(identifier, accept, callback);
    }

    /** Marks the loaded requests read. */
    public void readAllFriendshipMessage() {
        conversation.markAllMessageAsRead();
    }

    /** Sets the remark shown for a friend, here and in the IM profile. */
    public static void setRemarkName(final String identifier, final String remark, final TIMCallBack callBack) {
        TIMFriendshipManager.getInstance().setFriendRemark(identifier, remark, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess() {
                UserUtils.setShowNick(MyApplication.getContext(), identifier, remark);
                callBack.onSuccess();
            }
        });
    }
}
