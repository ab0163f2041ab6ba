package cn.dorvemex.timchat.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Time labels for message lists.
 */
public class TimeUtil {

    /**
     * A label for a time in seconds: "HH:mm" today, "昨天 HH:mm" yesterday, "M月d日 HH:mm" earlier
     * this year, "yyyy年M月d日" before.
     */
    public static String getChatTimeStr(long seconds) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(seconds * 1000L);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        String pattern;
        if (!time.before(today)) {
            pattern = "HH:mm";
        } else {
            today.add(Calendar.DAY_OF_MONTH, -1);
            if (!time.before(today)) {
                pattern = "昨天 HH:mm";
            } else if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                pattern = "M月d日 HH:mm";
            } else {
                pattern = "yyyy年M月d日";
            }
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(time.getTime());
    }
}
