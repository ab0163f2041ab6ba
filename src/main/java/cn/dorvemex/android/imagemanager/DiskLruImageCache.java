package cn.dorvemex.android.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import cn.dorvemex.android.net.Util;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache storing one value per key, either raw bytes or a compressed bitmap.
 */
public class DiskLruImageCache {

	private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;  
    private int mCompressQuality = 70; 
	private DiskLruCache mDiskCache;
	public static final int IO_BUFFER_SIZE = 8 * 1024;
	/**
	 * Version code of the image cache file format.This should be changed
	 * whenever the data format is incompatibly changed, in order to clear old
	 * data stored in the earlier version
	 */
	private static final int APP_VERSION = 1;

	/**
	 * The number of values per cache entry
	 */
	private static final int VALUE_COUNT = 1;

	private static final String TAG = "lqn-DiskLruImageCache";

	private static final boolean DEBUG = false;

	public DiskLruImageCache(Context context, String parentPath,
			String uniqueName, int cacheSize, Bitmap.CompressFormat compressFormat,
			int quality) throws IOException {
		try {
			// Path is plain concatenation, so parentPath must end with a separator.
			final File sFile = new File(parentPath+ uniqueName);
			// If opening fails the exception is swallowed and mDiskCache stays null; every other
			// method then does nothing, returns null or returns false.
			mDiskCache = DiskLruCache.open(sFile, APP_VERSION, VALUE_COUNT,
					cacheSize);
			mCompressFormat = compressFormat;  
            mCompressQuality = quality;  
		} catch (IOException e) {
		}
	}

	/**
	 * 写文件
	 * 
	 * @param bitmap
	 * @param editor
	 * @return
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor)
			throws IOException, FileNotFoundException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
			// Quality is ignored by lossless formats such as PNG.
			return bitmap.compress(mCompressFormat, mCompressQuality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 写字节流文件
	 * 
	 * @param editor
	 * @return
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private boolean writeBytesToFile(byte[] bytes, DiskLruCache.Editor editor)
			throws IOException, FileNotFoundException {
		OutputStream out = null;
		try {
			out = editor.newOutputStream(0);
			out.write(bytes);
		} finally {
			if (out != null) {
				out.close();
			}
		}
		// Reports success unconditionally; write errors surface only as IOException.
		return true;

	}

	/**
	 * 获取外部存储上的缓存目录
	 * 
	 * @param context
	 * @param uniqueName
	 * @return
	 * @throws IOException
	 */
	private File getDiskCacheDir(Context context, String uniqueName)
			throws IOException {
		// Only the external cache dir is used, and only when media is mounted
		File cachePath = null;
		// Throws rather than falling back to internal storage when external storage is absent.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			cachePath = getExternalCacheDir(context);
		}
		if (cachePath == null) {
			throw new IOException("External storage is unavailable");
		}
		return new File(cachePath.getAbsolutePath() + File.separator + uniqueName);
	}

	/**
	 * 保存字节流到cache
	 * 
	 * @param key
	 * @param bytes
	 */
	public void put(String key, byte[] bytes) {
		DiskLruCache.Editor editor = null;
		try {
			if (mDiskCache != null) {
				editor = mDiskCache.edit(key);
				if (editor != null) {
					if (writeBytesToFile(bytes, editor)) {
						// The journal is flushed before commit; on any IOException the edit is
						// aborted so no partial entry stays visible.
						mDiskCache.flush();
						editor.commit();
					} else {
						editor.abort();
					}
				}
			}
		} catch (IOException e) {
			try {
				if (editor != null) {
					editor.abort();
				}
			} catch (IOException e2) {
			}
		}
	}

	/**
	 * 缓存图片到磁盘
	 * 
	 * @param key
	 * @param bmp
	 */
	public void put(String key, Bitmap bmp) {
		DiskLruCache.Editor editor = null;
		try {
			if (null != mDiskCache) {
				// edit returns null while another edit on the same key is in progress, in which
				// case nothing is written.
				editor = mDiskCache.edit(key);
				if (null != editor) {
					if (writeBitmapToFile(bmp, editor)) {
						mDiskCache.flush();
						editor.commit();
					} else
						editor.abort();
				}
			}
		} catch (IOException e) {
			try {
				if (editor != null) {
					editor.abort();
				}
			} catch (IOException e2) {

			}
		}

	}

	/**
	 * 获取bitmap
	 * 
	 * @param key
	 * @return
	 */
	public Bitmap getBitmap(String key) {
		Bitmap bmp = null;
		DiskLruCache.Snapshot snapshot = null;
		try {
			if (null == mDiskCache)
				return bmp;
			snapshot = mDiskCache.get(key);
			if (null == snapshot)
				return bmp;
			final InputStream inputStream = snapshot.getInputStream(0);
			if (null != inputStream) {
				final BufferedInputStream buffinputStream = new BufferedInputStream(
						inputStream, IO_BUFFER_SIZE);
				bmp = BitmapFactory.decodeStream(buffinputStream);

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != snapshot) {
				// Closing the snapshot also closes its stream, so it is done only after decoding
				// finishes.
				snapshot.close();
			}
		}
		return bmp;
	}

	/**
	 * 获取bitmap
	 * 
	 * @param key
	 * @return
	 */
	public Bitmap getBitmap(String key, int reqWidth, int reqHeight) {
		Bitmap bmp = null;
		DiskLruCache.Snapshot snapshot = null;
		try {
			if (null == mDiskCache)
				return bmp;
			snapshot = mDiskCache.get(key);
			if (null == snapshot)
				return bmp;
			final InputStream inputStream = snapshot.getInputStream(0);
			if (null != inputStream) {
				long size = snapshot.getLength(0);
				// Entries over 4 MiB, 4194304 bytes, are rejected and null is returned.
				if (size > (4 << 20)) {
					throw new IOException(
							"image size is larger than 4M, can't decode");
				} else {
					bmp = Util.decodeBitmap(inputStream, reqWidth, reqHeight);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != snapshot) {
				snapshot.close();
			}
		}
		return bmp;
	}

	/**
	 * 检查缓存是否存在 缓存同名图片
	 * 
	 * @param key
	 * @return
	 */
	public boolean containsKey(String key) {
		boolean contained = false;
		DiskLruCache.Snapshot snapshot = null;
		try {
			if (null == mDiskCache)
				return false;
			snapshot = mDiskCache.get(key);
			// The snapshot is closed immediately; this checks presence only.
			contained = (null != snapshot);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != snapshot) {
				snapshot.close();
			}
		}
		return contained;
	}

	public void clearCache() {
		if (null == mDiskCache) {
			return;
		}
		File dir = mDiskCache.getDirectory();
		long maxSize = mDiskCache.getMaxSize();
		try {
			// Removes all entries and the directory, which closes the cache, then opens an empty
			// one in the same place.
			mDiskCache.delete();
			mDiskCache = DiskLruCache.open(dir, APP_VERSION, VALUE_COUNT, maxSize);
		} catch (IOException e) {
			e.printStackTrace();
			mDiskCache = null;
		}
	}

	public File getCacheFolder() {
		if (null == mDiskCache) {
			return null;
		} else {
			return mDiskCache.getDirectory();
		}
	}

	public void close() {
		if (null != mDiskCache) {
			try {
				mDiskCache.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Setting null makes every later call a no-op.
			mDiskCache = null;
		}

	}

	public static boolean isExternalStorageRemovable() {
		// Before Gingerbread, external storage is always assumed removable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return Environment.isExternalStorageRemovable();
		} else {
			return true;
		}

	}

	public static File getExternalCacheDir(Context context) {
		if (hasExternalCacheDir()) {
			return context.getExternalCacheDir();

		} else {
			// Before Froyo we need to construct the external cache dir ourselves
			final String cacheDir = "/Android/data/" + context.getPackageName()
					+ "/cache/";
			return new File(Environment.getExternalStorageDirectory().getPath()
					+ cacheDir);
		}
	}

	public static boolean hasExternalCacheDir() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
}
