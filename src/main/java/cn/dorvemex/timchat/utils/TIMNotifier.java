package cn.dorvemex.timchat.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.timchat.TIMHelper;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;

/**
 * Plays the notification tone and vibrates for a new message, at most once a second, as the user's
 * saved switches say: nothing when receiving is off, the tone when sound is on, a vibration when
 * vibrate is on. The user's own messages and those of a group the user blocked make no sound.
 */
public class TIMNotifier {
    private static final long QUIET_MS = 1000;
    private static final long VIBRATE_MS = 500;
    private static long lastNotifyTime;

    public void viberateAndPlayTone(Object message) {
        if (message instanceof TIMMessage && (((TIMMessage) message).isSelf() || isBlockedGroup((TIMMessage) message))) {
            return;
        }
        Context context = MyApplication.getContext();
        UserInfo user = UserInfo.getUserInfo(context);
        if (!user.isMsgTip()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastNotifyTime < QUIET_MS) {
            return;
        }
        lastNotifyTime = now;
        if (user.isMsgTipAudio()) {
            Ringtone tone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (tone != null) {
                tone.play();
            }
        }
        if (user.isMsgTipVibrator()) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_MS);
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
