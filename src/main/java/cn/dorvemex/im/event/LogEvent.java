/*
 * Forwards the SDK's log callbacks to Android's Log at a matching priority, keeping the SDK's own
 * tag and text.
 */
package cn.dorvemex.im.event;

import android.util.Log;

import cn.dorvemex.im.IMBase;

import com.tencent.TIMLogListener;

import org.androidannotations.annotations.EBean;

/**
 * class_name: LogEvent
 * package_name: cn.dorvemex.im.event
 * package introduction: 负责处理腾讯IM记录日志的回调
 */
@EBean
public class LogEvent extends IMBase implements TIMLogListener {
    @Override
    public void log(int level, String tag, String msg) {
        // Level 1 goes to error, 2 to warning, 3 to info and 4 to debug; any other level is
        // dropped.
        switch (level) {
            case 4:
                Log.d(tag, msg);
                break;
            case 1:
                Log.e(tag, msg);
                break;
            case 3:
                Log.i(tag, msg);
                break;
            case 2:
                Log.w(tag, msg);
                break;
            default:
                break;
        }
    }
}
