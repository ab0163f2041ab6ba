package cn.dorvemex.timchat.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.timchat.TIMHelper;
import cn.dorvemex.timchat.model.DemoHXSDKModel;

import com.tencent.TIMMessage;

/**
 * Plays the notification tone for a new message, at most once a second, when the user's setting
 * allows it. The user's own messages make no sound.
 */
public class TIMNotifier {
    private static final long QUIET_MS = 1000;
    private static long lastNotifyTime;

    public void viberateAndPlayTone(Object message) {
        if (message instanceof TIMMessage && ((TIMMessage) message).isSelf()) {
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

    public void reset() {
        lastNotifyTime = 0;
    }
}
