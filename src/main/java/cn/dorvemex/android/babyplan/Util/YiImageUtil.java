package cn.dorvemex.android.babyplan.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class YiImageUtil {
	private static final String TAG = "YiImageUtil";

	/*
	 * saveMyBitmap result codes, the picture group of common.Constant (PIC_SAVE_*), plus the
	 * file group's "no cache" code: the callers of SavePicThread compare against these numbers.
	 */
	/** 图片保存成功 */
	private static final int PIC_SAVE_SUC = 1020;
	/** 图片已存在, 未覆盖 */
	private static final int PIC_SAVE_RE = 1021;
	/** 图片保存失败 */
	private static final int PIC_SAVE_FAIL = 1022;
	/** 没有可保存的图片(缓存里没有) */
	private static final int FILE_NO_CACHE = 1007;

	private static final int IMAGE_QUALITY = 100;

	/**
	 * Decodes the picture at path so that it fits inside maxWidth x maxHeight, keeping its
	 * proportions: subsampled while decoding, then scaled down to the limit. A smaller picture is
	 * returned at its own size. Null if the file is missing or no picture.
	 */
	public static Bitmap getImageWithSizeLimit(String path, int maxWidth, int maxHeight) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		if (maxWidth > 0 && maxHeight > 0) {
			while (options.outWidth / sampleSize / 2 >= maxWidth
					&& options.outHeight / sampleSize / 2 >= maxHeight) {
				sampleSize *= 2;
			}
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= maxWidth && height <= maxHeight) {
			return bitmap;
		}
		float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * Decodes a local picture at full size (ImagePagerActivity's local mode). If memory runs out
	 * it retries at half size. Null if the file is missing or no picture.
	 */
	public static Bitmap getLocalBitmap(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "decode at full size fail, retry at half size: " + path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			try {
				return BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e2) {
				return null;
			}
		}
	}

	/**
	 * Saves bitmap as folder/name, keeping a file already there; see
	 * saveMyBitmap(Context, Bitmap, String, boolean, boolean).
	 */
	public static int saveMyBitmap(Context context, Bitmap bitmap, String folder, String name,
								   boolean needScanDb) {
		if (TextUtils.isEmpty(folder) || TextUtils.isEmpty(name)) {
			return PIC_SAVE_FAIL;
		}
		return saveMyBitmap(context, bitmap, FileUtils.joinPath(folder, name), needScanDb, false);
	}

	/**
	 * Writes bitmap to path, creating its folder: PNG when the name ends in ".png", JPEG
	 * otherwise.
	 *
	 * @param needScanDb tell the media store, so the picture shows in the gallery
	 * @param isCover    replace a file already at path
	 * @return 1020 saved, 1021 the file exists and isCover is false, 1022 failed,
	 * 1007 no bitmap to save (null or recycled, e.g. not in the image cache)
	 */
	public static int saveMyBitmap(Context context, Bitmap bitmap, String path, boolean needScanDb,
								   boolean isCover) {
		if (bitmap == null || bitmap.isRecycled()) {
			return FILE_NO_CACHE;
		}
		if (TextUtils.isEmpty(path)) {
			return PIC_SAVE_FAIL;
		}
		File file = new File(path);
		if (file.exists() && !isCover) {
			return PIC_SAVE_RE;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			Log.e(TAG, "create folder fail: " + parent);
			return PIC_SAVE_FAIL;
		}
		Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		boolean saved = false;
		try {
			out = new FileOutputStream(file);
			saved = bitmap.compress(format, IMAGE_QUALITY, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					saved = false;
				}
			}
		}
		if (!saved) {
			file.delete();
			return PIC_SAVE_FAIL;
		}
		if (needScanDb) {
			FileUtils.scanFile(context, path);
		}
		return PIC_SAVE_SUC;
	}
}
