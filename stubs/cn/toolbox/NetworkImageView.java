// Stand-in for the netroid library's image views, written for this project.
package cn.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.duowan.mobile.netroid.NetroidError;
import cn.duowan.mobile.netroid.toolbox.ImageLoader;
import cn.duowan.mobile.netroid.toolbox.ImageLoader.ImageContainer;
import cn.duowan.mobile.netroid.toolbox.ImageLoader.ImageListener;

/** ImageView showing the image at a URL: default image while loading or without URL, error image on failure. */
public class NetworkImageView extends ImageView {
	private String mUrl;
	private int mDefaultImageId;
	private int mErrorImageId;
	private ImageLoader mImageLoader;
	private ImageContainer mImageContainer;

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Loads the URL through the loader; null or "" cancels any load and shows the default image. */
	public void setImageUrl(String url, ImageLoader imageLoader) {
		mUrl = url;
		mImageLoader = imageLoader;
		loadImage();
	}

	public void setDefaultImageResId(int defaultImage) {
		mDefaultImageId = defaultImage;
	}

	public void setErrorImageResId(int errorImage) {
		mErrorImageId = errorImage;
	}

	private void loadImage() {
		if (TextUtils.isEmpty(mUrl) || mImageLoader == null) {
			cancel();
			showDefault();
			return;
		}
		if (mImageContainer != null) {
			if (mUrl.equals(mImageContainer.getRequestUrl())) return;
			cancel();
		}
		final String url = mUrl;
		mImageContainer = mImageLoader.get(url, new ImageListener() {
			@Override
			public void onSuccess(ImageContainer response, boolean isImmediate) {
				if (!url.equals(mUrl)) return;
				Bitmap bitmap = response.getBitmap();
				if (bitmap != null) setImageBitmap(bitmap);
				else showDefault();
			}

			@Override
			public void onError(NetroidError error) {
				if (!url.equals(mUrl)) return;
				if (mErrorImageId != 0) setImageResource(mErrorImageId);
				mImageContainer = null;
			}
		}, 0, 0);
	}

	private void showDefault() {
		if (mDefaultImageId != 0) setImageResource(mDefaultImageId);
		else setImageBitmap(null);
	}

	private void cancel() {
		if (mImageContainer != null) {
			mImageContainer.cancelRequest();
			mImageContainer = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mImageContainer == null && !TextUtils.isEmpty(mUrl)) loadImage();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mImageContainer != null && mImageContainer.getBitmap() == null) cancel();
		super.onDetachedFromWindow();
	}
}
