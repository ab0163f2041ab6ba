// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

import com.tencent.imstub.ImServer;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.UUID;

public class TIMImageElem extends TIMElem {
    private String path;
    private int level, format = 255;
    private final ArrayList<TIMImage> images = new ArrayList<>();

    public void setPath(String p) { path = p; }
    public String getPath() { return path; }
    /**
     * The level is only stored: upload never compresses the picture, while the SDK chooses the
     * sent quality by this level.
     */
    public void setLevel(int l) { level = l; }
    public int getLevel() { return level; }
    /** Empty before sending; Original, Large and Thumb once sent. */
    public ArrayList<TIMImage> getImageList() { return images; }
    /** 1 jpg, 2 gif, 3 png, 4 bmp, 255 unknown. */
    public int getImageFormat() { return format; }
    @Override public TIMElemType getType() { return TIMElemType.Image; }

    /** Called on send: checks the file and fills the image list. */
    synchronized void upload() {
        if (!images.isEmpty()) return;
        File f = path == null ? null : new File(path);
        if (f == null || !f.isFile()) throw new ImServer.Err(6004, "image file not found: " + path);
        byte[] h = new byte[26];
        int n = 0;
        try (FileInputStream in = new FileInputStream(f)) { n = Math.max(0, in.read(h)); } catch (Exception ignored) { }
        long w = 0, ht = 0;
        if (n > 3 && (h[0] & 0xff) == 0xFF && (h[1] & 0xff) == 0xD8) format = 1;
        else if (n > 9 && h[0] == 'G' && h[1] == 'I' && h[2] == 'F') { format = 2; w = le(h, 6, 2); ht = le(h, 8, 2); }
        else if (n > 23 && (h[0] & 0xff) == 0x89 && h[1] == 'P') { format = 3; w = be(h, 16); ht = be(h, 20); }
        else if (n > 25 && h[0] == 'B' && h[1] == 'M') { format = 4; w = le(h, 18, 4); ht = Math.abs((int) le(h, 22, 4)); }
        if (w == 0) {
            try {
                android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                android.graphics.BitmapFactory.decodeFile(path, o);
                w = Math.max(0, o.outWidth); ht = Math.max(0, o.outHeight);
            } catch (Throwable ignored) { }
        }
        String uuid = UUID.randomUUID().toString().replace("-", "");
        // All three entries share the local file, its byte size and its dimensions, whereas in the
        // SDK Large and Thumb are smaller server copies.
        for (TIMImageType t : new TIMImageType[]{TIMImageType.Original, TIMImageType.Large, TIMImageType.Thumb})
            images.add(new TIMImage(uuid + "_" + t.name().toLowerCase(), t, f.length(), w, ht, path));
    }

    private static long le(byte[] b, int o, int n) { long v = 0; for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[o + i] & 0xff); return v; }
    private static long be(byte[] b, int o) { long v = 0; for (int i = 0; i < 4; i++) v = (v << 8) | (b[o + i] & 0xff); return v; }
}
