/*
 * Wraps one SDK C2C or group conversation and keeps the inherited messagesList oldest first, with
 * a TimeTipMessage before each run of messages more than 300 seconds after the one before. History
 * is read from local storage in pages of 20 through asyncLoadMessages, and flagMessage holds the
 * oldest loaded message so that asyncGetEarlierMessages continues before it, while
 * asyncGetRecentMessages clears it to start again from the newest. Sent and received messages are
 * appended through addMessages, and sending updates each message's status as the SDK answers.
 * Deleting one message changes only local state, while deleting all also clears the SDK's local
 * store.
 */
package cn.dorvemex.im.model.conversation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.dorvemex.im.callback.IMCallback;
import cn.dorvemex.im.callback.IMLoadCallback;
import cn.dorvemex.im.callback.IMMessageLoadCallback;
import cn.dorvemex.im.model.message.BaseMessage;
import cn.dorvemex.im.model.message.ImageMessage;
import cn.dorvemex.im.model.message.Message;
import cn.dorvemex.im.model.message.MessageFactory;
import cn.dorvemex.im.model.message.MessageStatus;
import cn.dorvemex.im.model.message.SoundMessage;
import cn.dorvemex.im.model.message.TimeTipMessage;

import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * class_name: ChatConversation
 * package_name: cn.dorvemex.im.model.conversation
 * package introduction: 好友或者运营之间的会话类
 */

public class ChatConversation extends Conversation {
    // 每页加载消息的数量
    private final static int MESSAGE_PER_PAGE = 20;
    // 消息分割的时间间隔，单位为s
    private final static int MESSAGE_GROUP_INTERVAL = 300;
    // 当前会话对应的腾讯会话对象
    private TIMConversation timConversation;
    // 相对较早的一条消息，用做flag
    private Message flagMessage;
    // 标志是否是群聊
    private boolean isGroupChat;

    public boolean isGroupChat() {
        return isGroupChat;
    }

    /**
     * 传递过来一个Conversation，然后copy进来
     * */
    public ChatConversation(Conversation conversation) {
        // Shares the source's list object instead of copying its entries, so both conversations
        // see the same messages; lastMessage and unreadCount are taken as they stand.
        super(conversation);
    }

    /**
     * 根据会话id来构造对象
     */
    ChatConversation(String conversationId, boolean isGroup) {
        super(conversationId);
        // Looks up the SDK conversation for this id, as a group or a C2C conversation depending on
        // isGroup.
        this.timConversation = TIMManager.getInstance()
                .getConversation(isGroup ? TIMConversationType.Group : TIMConversationType.C2C, conversationId);
        this.isGroupChat = isGroup;
    }

    /**
     * 传进来一个timConversation，然后构造对象
     * */
    ChatConversation(TIMConversation timConversation) {
        // The id comes from the SDK object's getIdentifer, and the group flag comes from its type.
        super(timConversation.getIdentifer());
        this.timConversation = timConversation;
        this.isGroupChat = timConversation.getType() == TIMConversationType.Group;
    }

    @Override
    public void loadLocalLastMessage() {
        // The SDK returns these newest first, so the first entry not marked HasDeleted is the
        // newest surviving message; if none of the 20 survives, lastMessage keeps its previous
        // value.
        List<TIMMessage> timMessages = timConversation.getLastMsgs(MESSAGE_PER_PAGE);
        if (timMessages != null && timMessages.size() > 0) {
            for (TIMMessage message : timMessages) {
                // 如果消息的状态不是已删除，就认为它是最后一条消息，并结束遍历
                if (message.status() != TIMMessageStatus.HasDeleted) {
                    lastMessage = MessageFactory.createMessage(message);
                    break;
                }
            }
        }
    }

    @Override
    public void asyncGetRecentMessages(@Nullable final IMLoadCallback callBack) {
        // Clearing the flag anchors the next load at the newest stored message, so this reloads
        // the first page instead of paging further back.
        flagMessage = null;
        asyncGetEarlierMessages(callBack);
    }

    @Override
    public void asyncGetEarlierMessages(@Nullable final IMLoadCallback callBack) {
        asyncLoadMessages(MESSAGE_PER_PAGE, flagMessage, new IMMessageLoadCallback() {
            @Override
            public void onLoadSuccess(boolean isFinished, Message earliestMessage) {
                // A null earliest message, as on an empty or fully read history, leaves the flag
                // where it was; replacing it with null would send the next load back to the newest
                // page.
                if (earliestMessage != null) {
                    flagMessage = earliestMessage;
                }
                if (callBack != null) {
                    callBack.onLoadSuccess(isFinished);
                }
            }

            @Override
            public void onLoadError(String errorInfo) {
                if (callBack != null) {
                    callBack.onLoadError(errorInfo);
                }
            }
        });
    }

    @Override
    public void deleteMessage(final int position, IMCallback callBack) {
        // 这里不同步到腾讯
        if (position < messagesList.size()) {
            Message message = (Message) messagesList.get(position);
            // Time tips cannot be deleted this way; only ordinary messages are marked DELETED and
            // removed.
            if (!(message instanceof TimeTipMessage)) {
                // 标记为删除即可
                message.changeStatus(MessageStatus.DELETED);
                List<BaseMessage> needRemoveMsg = new ArrayList<>();
                needRemoveMsg.add(message);
                // 删除了一条消息，那么如果包含其中的时间tip没有其他消息的话，需要一同删除
                if (position - 1 >= 0) {
                    // A tip directly before the message loses its group when the message was the
                    // list's tail or is followed by another tip. For [tip, A, tip, B], deleting B
                    // at 3 removes the tip at 2, and deleting A at 1 removes the tip at 0; in
                    // [tip, A, C], deleting A keeps the tip because C still follows it.
                    BaseMessage tempMessage = messagesList.get(position - 1);
                    if (tempMessage instanceof TimeTipMessage) {
                        if (position + 1 >= messagesList.size()) {
                            TimeTipMessage timeTipMessage = (TimeTipMessage) tempMessage;
                            timeTipMessage.changeStatus(MessageStatus.DELETED);
                            needRemoveMsg.add(timeTipMessage);
                        } else {
                            BaseMessage nextMessage = messagesList.get(position + 1);
                            if (nextMessage instanceof TimeTipMessage) {
                                TimeTipMessage timeTipMessage = (TimeTipMessage) tempMessage;
                                timeTipMessage.changeStatus(MessageStatus.DELETED);
                                needRemoveMsg.add(timeTipMessage);
                            }
                        }
                    }
                }
                // 在列表中删除
                messagesList.removeAll(needRemoveMsg);
                // When the deleted message was the last one, the new tail of the list takes its
                // place, or null once the list is empty.
                if (lastMessage.equals(message)) {
                    lastMessage = messagesList.isEmpty() ? null : messagesList.get(messagesList.size() - 1);
                }
            }
        }
    }

    @Override
    public void deleteAllMessage(@Nullable final IMCallback callBack) {
        // The SDK's local store is cleared first, and memory is reset only in onSuccess, so on
        // error the list, the last message and the paging flag stay as they were.
        timConversation.deleteLocalMessage(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "delete local flagMessage fail with code=" + i + " and msg=" + s);
                if (callBack != null) {
                    callBack.onError(s);
                }
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "delete local flagMessage success.");
                messagesList.clear();
                if (lastMessage != null) {
                    ((Message) lastMessage).changeStatus(MessageStatus.DELETED);
                    lastMessage = null;
                }
                // With the flag cleared, the next page load starts again from the newest stored
                // message.
                flagMessage = null;
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
    }

    @Override
    public void markAllMessageAsRead() {
        // setReadMessage is given no callback, so the local count is zeroed at once.
        timConversation.setReadMessage();
        unreadCount = 0;
    }

    @Override
    public void onReceiveNewMessages(List list) {
        // The list is raw; entries that are not a Message, or whose SDK conversation identifier
        // differs from this one, are skipped.
        for (Object object : list) {
            if (object instanceof Message) {
                Message message = (Message)object;
                if (message.getMessage().getConversation().getIdentifer().equals(timConversation.getIdentifer())) {
                    // addMessages appends the message, after a time tip when one is due.
                    List<Message> addMessages = addMessages(message);
                    Log.d(TAG, "receive new messages=" + addMessages);
                    // 如果已标记isSelf，说明是自己发送的消息
                    if (!message.isSelf()) {
                        // 已读消息不计入未读数量
                        if (!message.isRead()) {
                            // Only messages from others that are not already read raise the count;
                            // the user's own messages never do.
                            ++unreadCount;
                        }
                    }
                }
            }
        }
    }

    /**
     * 对外提供的发送消息的接口
     * */
    public void sendMessage(Message msg, IMCallback callBack) {
        // The message is appended as SENDING before the SDK call so it shows at once;
        // asyncSendMessage later sets SEND_SUCCESS or SEND_FAIL on the same object.
        msg.changeStatus(MessageStatus.SENDING);
        addMessages(msg);
        asyncSendMessage(msg, callBack);
    }

    /**
     * 把消息标记为待发送
     * */
    public void willSendMessage(Message msg) {
        // Appended with WILL_SEND but not sent; replaceWillSendMessage later swaps it for the
        // message that is actually sent.
        msg.changeStatus(MessageStatus.WILL_SEND);
        addMessages(msg);
    }

    /**
     * 替换待发送的消息，把标记为WILL_SEND的消息替换为新的消息并发送
     * */
    public void replaceWillSendMessage(@NonNull Message willSendMessage, @NonNull Message sendingMessage,
                                         @Nullable IMCallback callBack) {
        // 本地的待发送消息列表中需要替换的位置
        int pos = messagesList.indexOf(willSendMessage);
        // indexOf matches by equals; when the placeholder is absent, nothing is sent and the
        // callback is never called.
        if (pos != -1) {
            Log.d(TAG, "replace the message in memory.");
            willSendMessage.changeStatus(MessageStatus.DELETED);
            sendingMessage.changeStatus(MessageStatus.SENDING);
            // 把原来的是将发送状态的消息从列表中删除，并把替换的消息加入到正确的位置
            if (lastMessage.equals(willSendMessage)) {
                lastMessage = sendingMessage;
            }
            // Removing and inserting at the same index keeps the replacement in the placeholder's
            // place, after its time tip, instead of appending it.
            messagesList.remove(pos);
            messagesList.add(pos, sendingMessage);
            asyncSendMessage(sendingMessage, callBack);
        } else {
            Log.e(TAG, "replace will send flagMessage fail, flagMessage not found!");
        }
    }

    public void resendMessage(Message msg, IMCallback callBack) {

    }

    public boolean isChatWith(String conversationID) {
        return timConversation.getIdentifer().equals(conversationID);
    }

    /**
     * Reads up to limit local messages before lastMsg, newest first. With limit 20, a page of 7
     * ends paging and reports its oldest non-deleted entry; a full page with 3 deleted entries is
     * added, reports not finished and passes the oldest of the other 17; a full page of deleted
     * entries triggers another read from before its oldest entry.
     */
    private void asyncLoadMessages(final int limit, final Message lastMsg, @Nullable final IMMessageLoadCallback callBack) {
        // lastMsg为null时从最新的消息开始加载
        timConversation.getLocalMessage(limit, lastMsg == null ? null : lastMsg.getMessage(), new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "get local flagMessage error with code=" + i + " and msg=" + s);
                if (callBack != null) {
                    callBack.onLoadError(s);
                }
            }

            @Override
            public void onSuccess(List<TIMMessage> list) {
                Log.d(TAG, "get local messages=" + list);
                // A null list is treated as the end of history with no usable message.
                if (list == null) {
                    if (callBack != null) {
                        callBack.onLoadSuccess(true, null);
                    }
                } else {
                    TIMMessage newFlag = null;
                    int deletedStatusNum = 0;
                    // 遍历后得到列表中最后一条可用消息
                    for (TIMMessage message : list) {
                        // Because entries run newest to oldest, newFlag ends as the oldest entry
                        // not marked deleted.
                        if (message.status() != TIMMessageStatus.HasDeleted) {
                            newFlag = message;
                        } else {
                            ++deletedStatusNum;
                        }
                    }
                    Log.d(TAG, "tim message count=" + list.size() + ", delete message count=" + deletedStatusNum);
                    // A short page means storage holds no older messages, whatever the status of
                    // these ones.
                    if (list.size() < limit) {
                        Log.d(TAG, "load finished, no more messages.");
                        onLoadMessageCompleted(list, true);
                        // 如果是读取消息总数量<限制的数量，说明没有更多历史消息
                        if (callBack != null) {
                            callBack.onLoadSuccess(true, newFlag == null ? null : MessageFactory.createMessage(newFlag));
                        }
                    } else {
                        // 如果本轮有读取到可用消息，则不再读取历史消息
                        if (deletedStatusNum < list.size()) {
                            Log.d(TAG, "load finish.");
                            onLoadMessageCompleted(list, true);
                            if (callBack != null) {
                                callBack.onLoadSuccess(false, MessageFactory.createMessage(newFlag));
                            }
                        } else {
                            Log.d(TAG, "all of the messages have been marked deleted, load again.");
                            // A whole page is deleted, so the next page is read from before its
                            // oldest entry.
                            asyncLoadMessages(limit, MessageFactory.createMessage(list.get(list.size() - 1)), callBack);
                        }
                    }
                }
            }
        });
    }

    /**
     * Turns one SDK page into display entries and inserts them at the front for history loads, or
     * at the end otherwise; every caller here passes true. The list passed in is reordered in
     * place.
     */
    private void onLoadMessageCompleted(List<TIMMessage> messageList, boolean loadPreviousMessage) {
        if (messageList.size() > 0) {
            List<Message> metaMessages = new ArrayList<>();
            // 按照时间戳来做升序排序（SDK按从新到旧给出，先倒过来，同一秒内的消息保持先后）
            Collections.reverse(messageList);
            // Collections.sort is stable, so after the reverse, messages in the same second stay
            // oldest first; timestamp() is in seconds, as the 300-second check and the later
            // multiplication by 1000 show.
            Collections.sort(messageList, new Comparator<TIMMessage>() {
                @Override
                public int compare(TIMMessage o1, TIMMessage o2) {
                    return (o1.timestamp() > o2.timestamp()) ? 1 : ((o1.timestamp() < o2.timestamp()) ? -1 : 0);
                }
            });
            // preMessage tracks the last message kept, so filtered-out messages do not count
            // toward the gaps.
            TIMMessage preMessage = null;
            for (TIMMessage timMessage : messageList) {
                Message message = MessageFactory.createMessage(timMessage);
                // 过滤掉内存中有的，和已经标记为删除的消息
                if (message != null && !messagesList.contains(message) && message.getStatus() != MessageStatus.DELETED) {
                    // 和显示有关的消息在此过滤掉
                    if (displayMessage(message)) {
                        // 判定是否需要生成时间tip
                        if (preMessage != null) {
                            // 新消息和最后一条消息的时间间隔大于5分钟的时候，或者如果当前消息是第一条的时候，生成时间tip
                            if ((timMessage.timestamp() - preMessage.timestamp()) > MESSAGE_GROUP_INTERVAL) {
                                // A tip goes before the first kept message and before any kept
                                // message more than 300 seconds after the previous one kept. Kept
                                // messages at 1000, 1200 and 1600 s get tips before 1000 and 1600
                                // only, and a gap of exactly 300 adds no tip.
                                TimeTipMessage timTip = (TimeTipMessage) MessageFactory.createTimeTipMessage(timMessage.timestamp() * 1000);
                                metaMessages.add(timTip);
                            }
                        } else {
                            // preMessage为null，说明当前是第一条，需要添加时间tip
                            TimeTipMessage timTip = (TimeTipMessage) MessageFactory.createTimeTipMessage(timMessage.timestamp() * 1000);
                            metaMessages.add(timTip);
                        }
                        metaMessages.add(message);
                        preMessage = timMessage;
                    }
                }
            }
            Log.d(TAG, "new messages=" + metaMessages);
            // 根据是否是主动获取历史消息来判定，是添加到列表前面还是后面
            int address = loadPreviousMessage ? 0 : messagesList.size();
            messagesList.addAll(address, metaMessages);
            // 设置正确的最后一条消息
            if (!messagesList.isEmpty()) {
                // After a prepend the tail does not change, so this moves lastMessage only when
                // the list was empty before.
                lastMessage = messagesList.get(messagesList.size() - 1);
            }
        }
    }

    /**
     * Appends the message to messagesList, after a time tip when one is due, and returns what was
     * appended.
     */
    private List<Message> addMessages(Message message) {
        List<Message> metaMessages = new ArrayList<>();
        // This local lastMessage is the list's tail, possibly a time tip, and it hides the field,
        // which is set to the new message below.
        Message lastMessage = messagesList.isEmpty() ? null : (Message) messagesList.get(messagesList.size() - 1);
        // 没有更早的消息，或与上一条消息的时间间隔超过分割间隔时，生成时间tip
        if (lastMessage == null || message.getTimestamp().getTime() - lastMessage.getTimestamp().getTime() > MESSAGE_GROUP_INTERVAL * 1000) {
            // getTime() values are compared against MESSAGE_GROUP_INTERVAL * 1000, that is 300000
            // ms: a tail at 12:00:00 and a new message at 12:06:00 differ by 360000 and get a tip.
            TimeTipMessage timTip = (TimeTipMessage) MessageFactory.createTimeTipMessage(message.getTimestamp().getTime());
            metaMessages.add(timTip);
        }
        metaMessages.add(message);
        messagesList.addAll(metaMessages);
        this.lastMessage = message;
        return metaMessages;
    }

    // 只显示图片消息和声音消息
    private boolean displayMessage(Message message) {
        // Used only for history pages; messages that are received or sent through addMessages are
        // not filtered by type.
        if (message instanceof ImageMessage || message instanceof SoundMessage)
            return true;
        return false;
    }

    private void asyncSendMessage(@NonNull final Message message, @Nullable final IMCallback callBack) {
        message.changeStatus(MessageStatus.SENDING);
        // Sends the wrapped SDK message; the message the SDK hands back is not used, and both
        // outcomes update status through onSendMessageCompleted before the caller's callback runs.
        timConversation.sendMessage(message.getMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "send flagMessage fail with code=" + i +" and msg=" + s);
                onSendMessageCompleted(message, false);
                if (callBack != null) {
                    callBack.onError(s);
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                Log.d(TAG, "send flagMessage success");
                onSendMessageCompleted(message, true);
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
    }

    private void onSendMessageCompleted(@NonNull Message message, boolean isSuccess) {
        message.changeStatus(isSuccess ? MessageStatus.SEND_SUCCESS : MessageStatus.SEND_FAIL);
        // 如果列表中还没有这条消息，则添加
        if (messagesList.indexOf(message) == -1) {
            // A message missing from the list, for example after deleteAllMessage cleared it
            // during the send, is appended at the tail without a time tip.
            messagesList.add(message);
        }
    }
}
