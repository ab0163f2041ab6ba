package cn.dorvemex.android.imagemanager;

import android.graphics.Bitmap;
import android.util.LruCache;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.duowan.mobile.netroid.toolbox.ImageLoader;

import java.io.IOException;

/**
 * The images loaded from the network: a memory cache in front of a disk cache, under the keys the
 * image loader gives them.
 */
public class ImageCacheManager {
	private static ImageCacheManager instance;
	private final LruCache<String, Bitmap> memory;
	private DiskLruImageCache disk;
	private final ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
		@Override
		public Bitmap getBitmap(String key) {
			Bitmap bitmap = memory.get(key);
			if (bitmap == null && disk != null) {
				bitmap = disk.getBitmap(diskKey(key));
				if (bitmap != null) {
					memory.put(key, bitmap);
				}
			}
			return bitmap;
		}

		@Override
		public void putBitmap(String key, Bitmap bitmap) {
			memory.put(key, bitmap);
			if (disk != null) {
				disk.put(diskKey(key), bitmap);
			}
		}
	};

	private ImageCacheManager() {
		memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		try {
			disk = new DiskLruImageCache(MyApplication.getContext(), MyApplication.getContext().getCacheDir() + "/",
					"images", 20 * 1024 * 1024, Bitmap.CompressFormat.PNG, 100);
		} catch (IOException e) {
			disk = null;
		}
	}

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	public ImageLoader.ImageCache getImageCache() {
		return imageCache;
	}

	/** Empties the memory cache and closes the disk cache; the next getInstance() starts anew. */
	public synchronized void destroy() {
		memory.evictAll();
		if (disk != null) {
			disk.close();
		}
		synchronized (ImageCacheManager.class) {
			instance = null;
		}
	}

	/** The disk cache takes only [a-z0-9_-] keys; URLs are hashed. */
	private static String diskKey(String key) {
		return StringUtils.getMd5(key);
	}
}
