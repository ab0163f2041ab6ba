// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public class TIMImage {
    private final String uuid, path;
    private final TIMImageType type;
    private final long size, width, height;

    TIMImage(String uuid, TIMImageType type, long size, long width, long height, String path) {
        this.uuid = uuid; this.type = type; this.size = size; this.width = width; this.height = height; this.path = path;
    }
    public String getUuid() { return uuid; }
    public TIMImageType getType() { return type; }
    public long getSize() { return size; }
    public long getWidth() { return width; }
    public long getHeight() { return height; }
    /** A file:// url of the sent picture. */
    public String getUrl() { return "file://" + path; }
    /** "Downloads" the picture: copies it to {@code dst}. */
    public void getImage(String dst, TIMCallBack cb) { TIMManager.copy(path, dst, cb); }
}
