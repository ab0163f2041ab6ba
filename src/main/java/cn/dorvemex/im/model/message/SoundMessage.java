package cn.dorvemex.im.model.message;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.dorvemex.android.babyplan.Util.FileUtils;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.im.callback.IMCallback;

import com.tencent.TIMCallBack;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;

import java.io.File;

/**
 * A voice message. Its sound is cached under the audio cache as the element's uuid: a recorded
 * file is copied there once sent (convertCache), a received one is downloaded there.
 */
public class SoundMessage extends Message {
    @Nullable
    private TIMSoundElem soundElem;

    SoundMessage(TIMMessage message, String sender) {
        super(message, sender);
        if (message.getElementCount() > 0 && message.getElement(0).getType() == TIMElemType.Sound) {
            soundElem = (TIMSoundElem) message.getElement(0);
            // A recording made here has a local path and needs copying into the cache once sent.
            needConvertCache = soundElem.getPath() != null;
        }
    }

    /** Duration in seconds. */
    public long getDuration() {
        return soundElem == null ? 0 : soundElem.getDuration();
    }

    /** Where the sound is cached; null until the message has been sent (no uuid yet). */
    @Nullable
    public String getCachePath() {
        if (soundElem == null || soundElem.getUuid() == null) {
            return null;
        }
        return PathUtils.getAudioCachePath() + File.separator + soundElem.getUuid();
    }

    @Override
    public void convertCache(Context context) {
        String cachePath = getCachePath();
        if (needConvertCache && cachePath != null) {
            // 1004: copy finished
            if (FileUtils.copyFile(context, soundElem.getPath(), cachePath, false, true) != Constant.FILE_SAVE_SUC) {
                Log.e(TAG, "convert cache fail");
            }
            needConvertCache = false;
        }
    }

    @Override
    public boolean isValidType() {
        return soundElem != null;
    }

    /** Fetches a received sound into the cache path. */
    public void downloadSound(@Nullable final IMCallback callBack) {
        String cachePath = getCachePath();
        if (cachePath == null) {
            if (callBack != null) {
                callBack.onError("no sound to download");
            }
            return;
        }
        soundElem.getSoundToFile(cachePath, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "download sound fail with code=" + i + " and msg=" + s);
                if (callBack != null) {
                    callBack.onError(s);
                }
            }

            @Override
            public void onSuccess() {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
    }
}
