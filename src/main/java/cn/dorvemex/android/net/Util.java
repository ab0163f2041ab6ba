package cn.dorvemex.android.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {

	/**
	 * Decodes a bitmap from a stream, subsampled by a power of two while the image still covers
	 * reqWidth x reqHeight. A request of 0 (or less) in either side decodes at full size. The
	 * stream is read to its end (DiskLruImageCache keeps entries under 4 MB) but not closed.
	 * Returns null if the data is no image or cannot be read.
	 */
	public static Bitmap decodeBitmap(InputStream in, int reqWidth, int reqHeight) {
		if (in == null) {
			return null;
		}
		byte[] data;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			data = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		if (data.length == 0) {
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / sampleSize / 2 >= reqWidth
					&& options.outHeight / sampleSize / 2 >= reqHeight) {
				sampleSize *= 2;
			}
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
