/*
 * Saves a cached image to storage on a separate thread. run looks up the bitmap by key in the
 * shared image cache and passes it to YiImageUtil.saveMyBitmap with the folder, file name and scan
 * flag. It then reports the returned code through SavePicCallback. The callback runs on this
 * worker thread, so any view update inside it has to be posted to the UI thread.
 */
package cn.dorvemex.android.babyplan.common;

import android.content.Context;
import android.graphics.Bitmap;

import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.YiImageUtil;
import cn.dorvemex.android.imagemanager.ImageCacheManager;

public class SavePicThread extends Thread {
    Context context;
    SavePicCallback savePicCallback;
    String key;
    String folder;
    String picName;
    boolean needScanDb;

    public SavePicThread(Context context, SavePicCallback savePicCallback, String key, String folder, String picName, boolean needScanDb) {
        this.context = context;
        this.savePicCallback = savePicCallback;
        this.key = key;
        this.folder = folder;
        this.picName = picName;
        this.needScanDb = needScanDb;
    }

    public void run() {
        int rtn = Constant.PIC_SAVE_FAIL;
        // An empty key skips both the lookup and the save and reports PIC_SAVE_FAIL; the callback
        // still fires.
        if (!StringUtils.isEmpty(key)) {
            Bitmap bitmap = ImageCacheManager.getInstance().getImageCache().getBitmap(key);
            rtn = YiImageUtil.saveMyBitmap(context, bitmap, folder, picName, needScanDb);
        }
        if (savePicCallback != null) {
            savePicCallback.savePicSuc(rtn);
        }
    }

    /**
     * savePicSuc is called on success and on failure alike; rtn carries the outcome code.
     */
    public interface SavePicCallback {
        public void savePicSuc(int rtn);
    }
}
