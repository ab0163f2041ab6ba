/*
 * Reads image files from disk through BitmapFactory and writes bitmaps back to a path. Both decode
 * methods return null with an error log when the file is absent. Both first run a bounds-only pass
 * to learn the dimensions. decodeBitmap then picks a power-of-two sample size, so the decoded
 * image stays at or above an optional limit, before decoding the pixels. saveBitmap compresses at
 * full quality and logs whether compress succeeded.
 */
package cn.dorvemex.android.babyplan.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    //Get the width and the height of the bitmap
    public static @Nullable Size decodeBitmapSize(String  filePath) {
        Size size = null;
        File imageFile = new File(filePath);
        if (imageFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // size is cheap to read even for large images.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            size = new Size(options.outWidth, options.outHeight);
        } else {
            Log.e(TAG, "bitmap does not exist.");
        }
        return size;
    }


    //Decode bitmap from filePath according to limitSize.
    public static @Nullable
    Bitmap decodeBitmap(String filePath, @Nullable Size limitSize) {
        Bitmap bitmap = null;
        File imageFile = new File(filePath);
        if (imageFile.exists()) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            if (null != limitSize) {
                int scale = 1;
                // Doubling stops before either side would drop below the limit: a 4000 by 3000
                // file with a 1000 by 1000 limit passes at scale 1 (2000, 1500) and fails at scale
                // 2 (1000, 750), so it decodes at scale 2, about 2000 by 1500.
                while (options.outWidth / scale / 2 >= limitSize.width
                        && options.outHeight / scale / 2 >= limitSize.height) {
                    scale *= 2;
                }

                options.inSampleSize = scale;
            }

            // Must be cleared for the second pass, or this decode would again fill only the bounds
            // and return no bitmap.
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } else {
            Log.e(TAG, "bitmap does not exist.");
        }
        return bitmap;
    }


    public static void saveBitmap(Bitmap bitmap, Bitmap.CompressFormat compressFormat, String filePath) {
        // The stream is closed on every path, also when compress or flush throws.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            // Quality 100 is the top of the 0 to 100 range; a false result here is only logged,
            // and the caller is not told.
            if (bitmap.compress(compressFormat, 100, out)) {
                Log.d(TAG, "compress bitmap success.");
            } else {
                Log.e(TAG, "compress bitmap fail");
            }
            out.flush();
        } catch (IOException e) {
            // Open or write failures are only printed, so the caller cannot tell whether the file
            // was written.
            e.printStackTrace();
        }
    }
}
