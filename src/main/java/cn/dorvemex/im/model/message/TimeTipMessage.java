package cn.dorvemex.im.model.message;

import android.content.Context;

import com.tencent.TIMMessage;

/**
 * A time label between chat messages; it lives only in the local list.
 */
public class TimeTipMessage extends Message {

    TimeTipMessage(TIMMessage message, String sender) {
        super(message, sender);
    }

    @Override
    public void convertCache(Context context) {
    }

    @Override
    public boolean isValidType() {
        return true;
    }
}
