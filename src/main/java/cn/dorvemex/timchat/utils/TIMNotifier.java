package cn.dorvemex.timchat.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.timchat.TIMHelper;
import cn.dorvemex.timchat.model.DemoHXSDKModel;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;

/**
 * Plays the notification tone for a new message, at most once a second, when the user's setting
 * allows it. The user's own messages and those of a group the user blocked make no sound.
 */
public class TIMNotifier {
    private static final long QUIET_MS = 1000;
    private static long lastNotifyTime;

    public void viberateAndPlayTone(Object message) {
        if (message instanceof TIMMessage && (((TIMMessage) message).isSelf() || isBlockedGroup((TIMMessage) message))) {
            return;
        }
        DemoHXSDKModel model = TIMHelper.getInstance().getModel();
        if (model != null && !model.getSettingMsgSound()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastNotifyTime < QUIET_MS) {
            return;
        }
        lastNotifyTime = now;
        Context context = MyApplication.getContext();
        Ringtone tone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (tone != null) {
            tone.play();
        }
    }

    private static boolean isBlockedGroup(TIMMessage message) {
        TIMConversation conversation = message.getConversation();
        return conversation != null && conversation.getType() == TIMConversationType.Group
                && TIMHelper.getInstance().getGroupBlock(conversation.getPeer());
    }

    public void reset() {
        lastNotifyTime = 0;
    }
}
