/*
 * Keeps incoming friend-add requests, fetched through the TIM friendship manager, as FriendMessage
 * entries in messagesList, newest first. asyncGetRecentMessages and asyncGetEarlierMessages both
 * go through asyncLoadPendencies, which pages the server using the seq, originalSeq and timestamp
 * cursors and hands each page to onLoadPendenciesCompleted for sorting, de-duplication and
 * merging. Deletes and accept or reject replies go to the server first, and the local list changes
 * only inside their success callbacks. lastMessage tracks the head of the list, and unreadCount
 * takes the server's count after each load.
 */
package cn.dorvemex.im.model.conversation;

import android.support.annotation.Nullable;
import android.util.Log;

import cn.dorvemex.im.callback.IMCallback;
import cn.dorvemex.im.callback.IMLoadCallback;
import cn.dorvemex.im.model.message.BaseMessage;
import cn.dorvemex.im.model.message.FriendMessage;
import cn.dorvemex.im.model.message.FriendMessageStatus;

import com.tencent.TIMCallBack;
import com.tencent.TIMFriendAddResponse;
import com.tencent.TIMFriendPendencyItem;
import com.tencent.TIMFriendPendencyMeta;
import com.tencent.TIMFriendResponseType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGetFriendPendencyListSucc;
import com.tencent.TIMPendencyGetType;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * FriendConversation is a subclass of {@link Conversation},
 * and is used to process message like friend add requests and so on.
 */
@EBean
public class FriendConversation extends Conversation {
    /**
     * Fixed identifier passed to the Conversation constructor by every instance.
     */
    private final static String FRIEND_CONVERSATION_IDENTIFIER = "cn.dorvemex.im.model.conversation.friend";
    //每次能加载的最大消息数
    private final static int NUMBER_PER_PAGE = 10;
    /**
     * The single manager from TIMFriendshipManager.getInstance() serves every server call in this
     * class.
     */
    private final TIMFriendshipManager friendshipManager = TIMFriendshipManager.getInstance();

    /**
     * Cursor for loading the newest page; it is sent with each newest request and replaced by the
     * seq in that response's meta.
     */
    private long seq;
    //获取之前消息的分页请求需要这个时间戳
    private long timestamp;
    //保存未走后台更新的seq
    private long originalSeq;
    //标志位，置true则开发应当停止向上加载消息
    public boolean noMoreData;

    public FriendConversation() {
        super(FRIEND_CONVERSATION_IDENTIFIER);
    }

    @Override
    public void loadLocalLastMessage() {
         /*Nothing to do since no local message is cached for this conversation*/
    }

    @Override
    public void asyncGetRecentMessages(@Nullable IMLoadCallback callBack) {
        // A refresh from the top: it clears noMoreData and requests from seq with a zero
        // timestamp.
        asyncLoadPendencies(true, callBack);
    }

    @Override
    public void asyncGetEarlierMessages(@Nullable IMLoadCallback callBack) {
        // Pages toward older requests from the saved timestamp, or answers at once when noMoreData
        // is already set.
        asyncLoadPendencies(false, callBack);
    }

    @Override
    public void deleteMessage(int position, @Nullable final IMCallback callBack) {
        // An out-of-range position returns without a server call and without invoking callBack.
        if (position >= 0 && position < messagesList.size()) {
            final FriendMessage message = (FriendMessage)messagesList.get(position);
            List<String> pendencies = new ArrayList<>();
            pendencies.add(message.getId());
            // Only this one pendency id is deleted on the server, and the local list stays
            // untouched until onSuccess.
            friendshipManager.deletePendency(TIMPendencyGetType.TIM_PENDENCY_GET_COME_IN, pendencies, new TIMValueCallBack<List<TIMFriendResult>>() {
                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "delete pendency fail with code" + i + " and msg=" + s);
                    if (callBack != null) {
                        callBack.onError(s);
                    }
                }

                @Override
                public void onSuccess(List<TIMFriendResult> timFriendResults) {
                    Log.d(TAG, "delete pendency=" + timFriendResults);
                    messagesList.remove(message);
                    //若删除的是最后一条消息则要更新
                    if (lastMessage.equals(message)) {
                        // The list is kept newest first, so index 0 becomes the new lastMessage,
                        // or null once the list is empty.
                        lastMessage = messagesList.size() > 0 ? messagesList.get(0) : null;
                    }

                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                }
            });
        }
    }

    @Override
    public void deleteAllMessage(final IMCallback callBack) {
        // Ids are gathered only from FriendMessage entries; other BaseMessage types add nothing to
        // the request.
        List<String> identifiers = new ArrayList<>();
        for (BaseMessage message : messagesList) {
            if (message instanceof  FriendMessage) {
                identifiers.add(((FriendMessage) message).getId());
            }
        }

        friendshipManager.deletePendency(TIMPendencyGetType.TIM_PENDENCY_GET_COME_IN, identifiers, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "delete pendencies fail with code" + i + " and msg=" + s);
                if (callBack != null) {
                    callBack.onError(s);
                }
            }

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                Log.d(TAG, "delete pendecies=" + timFriendResults);

                // The whole local list is cleared, not only the entries whose ids were sent, and
                // unreadCount keeps its value.
                messagesList.clear();
                lastMessage = null;
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
    }

    @Override
    public void markAllMessageAsRead() {
        // With an empty list nothing is reported and unreadCount keeps its value.
        if (messagesList.size() > 0) {
            FriendMessage firstMessage = (FriendMessage)messagesList.get(0);
            // The first entry is the newest, so its timestamp is reported after integer division
            // by 1000, which drops the remainder; for example 1234567 is sent as 1234.
            friendshipManager.pendencyReport(firstMessage.getTimestamp().getTime() / 1000, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "pendency report fail with code=" + i + " and msg=" + s);
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "pendency report success");
                }
            });

            // The count is reset right after the report is sent, not in its callback, so it
            // becomes zero even if the report later fails.
            unreadCount = 0;
        }
    }

    @Override
    public void onReceiveNewMessages(List messages) {
    }

    /**
     * Sends agree-and-add when accept is true and reject otherwise for the requester identifier;
     * on success it marks the matching local message ACCEPTED or REJECTED.
     */
    public void acceptdResponse(final String identifier, final boolean accept, final IMCallback callback) {
        TIMFriendAddResponse response = new TIMFriendAddResponse();
        response.setType(accept ? TIMFriendResponseType.AgreeAndAdd : TIMFriendResponseType.Reject);
        response.setIdentifier(identifier);

        friendshipManager.addFriendResponse(response, new TIMValueCallBack<TIMFriendResult>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "add friend response fail with code=" + i + " and msg=" + s);
                if (callback != null) {
                    callback.onError(s);
                }
            }

            @Override
            public void onSuccess(TIMFriendResult timFriendResult) {
                Log.d(TAG, "add friend response success");
                // A null result still reports success to the callback but leaves every status
                // unchanged.
                if (timFriendResult != null) {
                    // This FriendMessage, built from the identifier alone, is only a probe for
                    // indexOf, which matches it against list entries through FriendMessage's
                    // equals.
                    FriendMessage flag = new FriendMessage(identifier);
                    int pos = messagesList.indexOf(flag);
                    if (pos != -1) {
                        FriendMessage message = (FriendMessage) messagesList.get(pos);
                        message.setStatus(accept ? FriendMessageStatus.ACCEPTED : FriendMessageStatus.REJECTED);
                    }
                }

                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Loads friend pendencies from server page by page.
     * @param newest true: up-paging to retrieve newest message; false: down-paging to retrieve older message.
     * @param callback {@link IMLoadCallback} that will be invoked when loading job is finally completed.
     */
    private void asyncLoadPendencies(final boolean newest, @Nullable final IMLoadCallback callback)
    {
        //加载最新消息时重置标志位
        if (newest) {
            noMoreData = false;
        } else if (noMoreData && callback != null) {
            callback.onLoadSuccess(true);
            return;
        }

        TIMFriendPendencyMeta meta = new TIMFriendPendencyMeta();
        // Newest requests start from seq with timestamp 0; older requests continue from
        // originalSeq and the timestamp saved from the previous response.
        meta.setSeq(newest ? seq : originalSeq);
        meta.setTimestamp(newest ? 0 : timestamp);
        meta.setNumPerPage(NUMBER_PER_PAGE);

        friendshipManager.getPendencyFromServer(meta, TIMPendencyGetType.TIM_PENDENCY_GET_COME_IN, new TIMValueCallBack<TIMGetFriendPendencyListSucc>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "get pendencies fail with code=" + i + " and msg=" + s);
                if (callback != null) {
                    callback.onLoadError(s);
                }
            }

            @Override
            public void onSuccess(TIMGetFriendPendencyListSucc timGetFriendPendencyListSucc) {
                Log.d(TAG, "get pendencies=" + timGetFriendPendencyListSucc);
                TIMFriendPendencyMeta meta = timGetFriendPendencyListSucc.getMeta();
                List<TIMFriendPendencyItem> pendencies = timGetFriendPendencyListSucc.getPendencies();

                // A zero timestamp in the response meta marks the last page.
                noMoreData = meta.getTimestamp() == 0;
                //加载最近的好友请求
                if (newest) {
                    seq = meta.getSeq();
                }
                //加载过去的好友请求
                else {
                    // originalSeq changes only when an older load reaches the last page; otherwise
                    // it keeps its value for the next older request.
                    if (noMoreData) {
                        originalSeq = meta.getSeq();
                    }
                }

                // The timestamp is stored after every successful load, newest or older, so a
                // refresh also moves where the next older page starts.
                timestamp = meta.getTimestamp();
                // The server's unread count replaces the local one instead of adding to it.
                unreadCount = meta.getUnReadCnt();

                // Messages are merged before the callback runs, so the caller already sees the
                // updated list in onLoadSuccess.
                onLoadPendenciesCompleted(pendencies, newest);

                if (callback != null) {
                    callback.onLoadSuccess(noMoreData);
                }
            }
        });

    }

    /**
     * Does nothing for a null or empty page, leaving messagesList and lastMessage as they were.
     */
    private void onLoadPendenciesCompleted(List<TIMFriendPendencyItem> pendencies, boolean newest) {
        if (pendencies != null && pendencies.size() > 0) {
            //将添加时间降序排列
            Collections.sort(pendencies, new Comparator<TIMFriendPendencyItem>() {
                @Override
                public int compare(TIMFriendPendencyItem o1, TIMFriendPendencyItem o2) {
                    // Returns 1 when o1 is older, so the page sorts by addTime descending: times
                    // 5, 9, 7 become 9, 7, 5.
                    return o1.getAddTime() < o2.getAddTime() ? 1 : o1.getAddTime() > o2.getAddTime() ? -1 : 0;
                }
            });

            List<FriendMessage> newMessages = new ArrayList<>();
            List<FriendMessage> repeatedMessages = new ArrayList<>();
            for (TIMFriendPendencyItem item : pendencies) {
                FriendMessage friendMessage = new FriendMessage(item);
                newMessages.add(friendMessage);
                // Each incoming item is compared by id with every existing FriendMessage, so
                // copies already in the list are collected.
                for (BaseMessage message : messagesList) {
                    if (message instanceof FriendMessage) {
                        FriendMessage repeatMessage = (FriendMessage)message;
                        if (repeatMessage.getId().equals(friendMessage.getId())) {
                            repeatedMessages.add(repeatMessage);
                        }
                    }
                }
            }

            if (newest) {
                // On a refresh, stale copies are removed before the new page is prepended; older
                // pages are appended and their duplicates are not removed.
                messagesList.removeAll(repeatedMessages);
                messagesList.addAll(0, newMessages);
            } else {
                messagesList.addAll(newMessages);
            }
            // lastMessage is set to index 0, the head of the list, after every non-empty page.
            lastMessage = messagesList.get(0);
        }
    }

}
