// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.duowan.mobile.netroid.Listener;
import cn.duowan.mobile.netroid.NetroidError;
import cn.duowan.mobile.netroid.RequestQueue;
import cn.duowan.mobile.netroid.request.ImageRequest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads images through the queue into an ImageCache (key = getCacheKey(url, maxWidth, maxHeight)).
 * A cache hit answers onSuccess(bitmap, true); a miss answers onSuccess(null, true) at once and later
 * onSuccess(bitmap, false) or onError. Same-key loads in flight share one request. Use from the main thread.
 */
public abstract class ImageLoader {
	public interface ImageCache {
		Bitmap getBitmap(String key);

		void putBitmap(String key, Bitmap bitmap);
	}

	public interface ImageListener {
		void onSuccess(ImageContainer response, boolean isImmediate);

		void onError(NetroidError error);
	}

	protected final RequestQueue mRequestQueue;
	private final ImageCache mCache;
	private final HashMap<String, Batch> inFlight = new HashMap<String, Batch>();

	public ImageLoader(RequestQueue queue, ImageCache imageCache) {
		mRequestQueue = queue;
		mCache = imageCache;
	}

	/** Shows the bitmap, else the default image while loading, the error image on failure (0 = none). */
	public static ImageListener getImageListener(final ImageView view, final int defaultImageResId,
			final int errorImageResId) {
		return new ImageListener() {
			@Override
			public void onSuccess(ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) view.setImageBitmap(response.getBitmap());
				else if (defaultImageResId != 0) view.setImageResource(defaultImageResId);
			}

			@Override
			public void onError(NetroidError error) {
				if (errorImageResId != 0) view.setImageResource(errorImageResId);
			}
		};
	}

	/** Cache key of a load: lower-case hex (safe as a file or DiskLruCache key). */
	public static String getCacheKey(String url, int maxWidth, int maxHeight) {
		String raw = "#W" + maxWidth + "#H" + maxHeight + url;
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(raw.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			return Integer.toHexString(raw.hashCode());
		}
	}

	/** Builds the request for a URL (not yet queued). */
	public abstract ImageRequest buildRequest(String url, int maxWidth, int maxHeight);

	public ImageContainer get(String url, ImageListener listener, int maxWidth, int maxHeight) {
		final String key = getCacheKey(url, maxWidth, maxHeight);
		Bitmap cached = mCache == null ? null : mCache.getBitmap(key);
		if (cached != null) {
			ImageContainer hit = new ImageContainer(cached, url, null, null);
			if (listener != null) listener.onSuccess(hit, true);
			return hit;
		}
		ImageContainer container = new ImageContainer(null, url, key, listener);
		if (listener != null) listener.onSuccess(container, true);
		if (url == null || url.length() == 0) {
			if (listener != null) listener.onError(new NetroidError("图片地址为空"));
			return container;
		}
		Batch batch = inFlight.get(key);
		if (batch != null) {
			batch.containers.add(container);
			return container;
		}
		ImageRequest request = buildRequest(url, maxWidth, maxHeight);
		if (request == null) {
			if (listener != null) listener.onError(new NetroidError("不支持的图片地址: " + url));
			return container;
		}
		batch = new Batch(request, container);
		inFlight.put(key, batch);
		final Batch b = batch;
		request.setListener(new Listener<Bitmap>() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				if (inFlight.get(key) == b) inFlight.remove(key);
				if (mCache != null) mCache.putBitmap(key, bitmap);
				for (ImageContainer c : new ArrayList<ImageContainer>(b.containers)) {
					c.bitmap = bitmap;
					if (c.listener != null) c.listener.onSuccess(c, false);
				}
			}

			@Override
			public void onError(NetroidError error) {
				if (inFlight.get(key) == b) inFlight.remove(key);
				for (ImageContainer c : new ArrayList<ImageContainer>(b.containers)) {
					if (c.listener != null) c.listener.onError(error);
				}
			}

			@Override
			public void onCancel() {
				if (inFlight.get(key) == b) inFlight.remove(key);
			}
		});
		mRequestQueue.add(request);
		return container;
	}

	private static class Batch {
		final ImageRequest request;
		final List<ImageContainer> containers = new ArrayList<ImageContainer>();

		Batch(ImageRequest request, ImageContainer first) {
			this.request = request;
			containers.add(first);
		}
	}

	/** One caller's handle on a load. */
	public class ImageContainer {
		private Bitmap bitmap;
		private final String requestUrl;
		private final String cacheKey;
		private final ImageListener listener;

		public ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey, ImageListener listener) {
			this.bitmap = bitmap;
			this.requestUrl = requestUrl;
			this.cacheKey = cacheKey;
			this.listener = listener;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public String getRequestUrl() {
			return requestUrl;
		}

		/** Stops callbacks to this container; the request is cancelled when nobody else waits for it. */
		public void cancelRequest() {
			if (cacheKey == null) return;
			Batch batch = inFlight.get(cacheKey);
			if (batch == null) return;
			batch.containers.remove(this);
			if (batch.containers.isEmpty()) {
				batch.request.cancel();
				inFlight.remove(cacheKey);
			}
		}
	}
}
