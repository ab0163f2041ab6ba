// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.duowan.mobile.netroid.NetroidError;
import cn.duowan.mobile.netroid.NetworkResponse;
import cn.duowan.mobile.netroid.ParseError;
import cn.duowan.mobile.netroid.Request;

/** GET an image and decode it; a positive maxWidth/maxHeight scales it down to fit (0 = as is). */
public class ImageRequest extends Request<Bitmap> {
	private static final Object DECODE_LOCK = new Object();
	private final int maxWidth;
	private final int maxHeight;

	public ImageRequest(String url, int maxWidth, int maxHeight) {
		super(Method.GET, url, null);
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	@Override
	protected Bitmap parseNetworkResponse(NetworkResponse response) throws NetroidError {
		synchronized (DECODE_LOCK) {
			try {
				return decode(response.data);
			} catch (OutOfMemoryError e) {
				throw new ParseError(e);
			}
		}
	}

	private Bitmap decode(byte[] data) throws NetroidError {
		// This stub decodes the whole image at full size and then scales it. Netroid first reads
		// only the bounds, then decodes with a sample size before scaling.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) throw new ParseError(new IllegalArgumentException("not an image: " + getUrl()));
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		double scale = 1;
		if (maxWidth > 0 && w > maxWidth) scale = Math.min(scale, (double) maxWidth / w);
		if (maxHeight > 0 && h > maxHeight) scale = Math.min(scale, (double) maxHeight / h);
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)),
					Math.max(1, (int) (h * scale)), true);
			if (scaled != bitmap) bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}
}
