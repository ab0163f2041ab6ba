/*
 * Turns a RealTimeCommand into JSON with Gson, puts its bytes into a custom element of a TIM
 * message and sends that as an online message in the one-to-one conversation with the given
 * account. The optional listener hears the outcome: false when the message cannot be built or the
 * SDK reports a send error, true when the send succeeds.
 */
package cn.dorvemex.android.babyplan.command;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

public class CommandSendUtil {

    private static final String TAG = CommandSendUtil.class.getSimpleName();

    /**
     * Result hook for sendCommandMessage. When the message cannot be built it is called
     * synchronously before the method returns; on the send path it is called from the SDK
     * callback.
     */
    public interface SendCommandMessageListener {
        void onFinished(boolean success);
    }

    public static void sendCommandMessage(String account, RealTimeCommand command,
                                          @Nullable final SendCommandMessageListener listener) {
        TIMConversation conversation =
                TIMManager.getInstance().getConversation(TIMConversationType.C2C, account);
        TIMMessage msg = null;
        // A failed addElement drops the message, so no message without the command is sent.
        try {
            msg = new TIMMessage();
            TIMCustomElem customElem = new TIMCustomElem();
            String data = new Gson().toJson(command);
            Log.d(TAG, "json=" + data);
            customElem.setData(data.getBytes());
            // addElement signals success with 0, and every other return code counts as failure.
            if (msg.addElement(customElem) != 0) {
                Log.e(TAG, "addElement failed");
                msg = null;
            } else {
                Log.d(TAG, "addElement success");
            }
        } catch (Error e) {
            e.printStackTrace();
            Log.e(TAG, "init tim message fail");
        }

        // msg is null when addElement failed or the TIMMessage constructor itself threw an Error.
        if (msg != null) {
            // 发送消息
            conversation.sendOnlineMessage(msg, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {
                    // 错误
                    Log.e(TAG, "send message error, code=" + code + " and msg=" + desc);
                    if (listener != null) {
                        listener.onFinished(false);
                    }
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    // 成功
                    Log.d(TAG, "send message success");
                    if (listener != null) {
                        listener.onFinished(true);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onFinished(false);
            }
        }
    }
}
