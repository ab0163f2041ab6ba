/*
 * Forwards every new drawable to its attacher, which updates its zoom state for that image. Tap
 * listeners and the current scale are delegated to the same attacher.
 */
package cn.dorvemex.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that zooms and reports taps through a PhotoViewAttacher.
 */
public class PhotoView extends ImageView {
	private final PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attacher is created after super(), so it wraps a fully built ImageView.
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	public float getScale() {
		return mAttacher.getScale();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// null during ImageView's own constructor.
		if (mAttacher != null) {
			// Without this update the attacher would keep the previous image's zoom state.
			mAttacher.update();
		}
	}
}
