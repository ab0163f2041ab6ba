package cn.dorvemex.timchat.utils;

import android.app.NotificationManager;
import android.content.Context;

import cn.dorvemex.android.babyplan.MyApplication;

/**
 * The notification shown for chat messages that arrive while no chat list is on screen.
 */
public class PushNotifyUtil {
    public static final int NOTIFY_ID = 0x1e01;
    private static final PushNotifyUtil instance = new PushNotifyUtil();

    private PushNotifyUtil() {
    }

    public static PushNotifyUtil getInstance() {
        return instance;
    }

    /** The user looks at the list now: the pending notification goes away. */
    public void reset() {
        NotificationManager manager = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFY_ID);
        }
    }
}
