// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

import com.tencent.imstub.ImServer;

import java.io.File;
import java.util.UUID;

public class TIMSoundElem extends TIMElem {
    private String path, uuid;
    private long duration, size;

    public void setPath(String p) { path = p; }
    public String getPath() { return path; }
    /** Seconds. */
    public void setDuration(long d) { duration = d; }
    public long getDuration() { return duration; }
    /** Null before sending. */
    public String getUuid() { return uuid; }
    public long getDataSize() { return size; }
    /** "Downloads" the sound: copies it to {@code dst}. */
    public void getSoundToFile(String dst, TIMCallBack cb) { TIMManager.copy(path, dst, cb); }
    @Override public TIMElemType getType() { return TIMElemType.Sound; }

    synchronized void upload() {
        if (uuid != null) return;
        File f = path == null ? null : new File(path);
        if (f == null || !f.isFile()) throw new ImServer.Err(6004, "sound file not found: " + path);
        size = f.length();
        uuid = UUID.randomUUID().toString().replace("-", "");
    }
}
