package cn.dorvemex.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom for an ImageView: the picture fits the view, pinching scales it (1x to 3x), a double tap
 * switches between 1x and 2x, dragging moves a zoomed picture; a single tap goes to the
 * OnViewTapListener and a long press to the view's long-click listener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
	public static final float MIN_SCALE = 1f, MID_SCALE = 2f, MAX_SCALE = 3f;

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView mView;
	private final Matrix mBase = new Matrix(), mZoom = new Matrix(), mDraw = new Matrix();
	private final GestureDetector mGestures;
	private final ScaleGestureDetector mScaler;
	private OnViewTapListener mTapListener;

	public PhotoViewAttacher(ImageView view) {
		mView = view;
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setOnTouchListener(this);
		view.addOnLayoutChangeListener(this);
		mGestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mTapListener != null) {
					mTapListener.onViewTap(mView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				zoomBy(target / getScale(), e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (getScale() > MIN_SCALE) {
					mZoom.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				mView.performLongClick();
			}
		});
		mScaler = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mTapListener = listener;
	}

	/** The zoom: 1 when the picture just fits the view. */
	public float getScale() {
		float[] v = new float[9];
		mZoom.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float x, float y) {
		float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * factor));
		factor = scale / getScale();
		mZoom.postScale(factor, factor, x, y);
		apply();
	}

	/** Fits the picture to the view again at 1x; called when the picture or the view's size changes. */
	public void update() {
		Drawable d = mView.getDrawable();
		int vw = mView.getWidth(), vh = mView.getHeight();
		mBase.reset();
		mZoom.reset();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			mBase.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/** Keeps a zoomed picture over the view (centred where it is smaller) and shows the matrix. */
	private void apply() {
		Drawable d = mView.getDrawable();
		mDraw.set(mBase);
		mDraw.postConcat(mZoom);
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDraw.mapRect(r);
			int vw = mView.getWidth(), vh = mView.getHeight();
			float dx = r.width() <= vw ? (vw - r.width()) / 2 - r.left : r.left > 0 ? -r.left : r.right < vw ? vw - r.right : 0;
			float dy = r.height() <= vh ? (vh - r.height()) / 2 - r.top : r.top > 0 ? -r.top : r.bottom < vh ? vh - r.bottom : 0;
			mZoom.postTranslate(dx, dy);
			mDraw.postTranslate(dx, dy);
		}
		mView.setImageMatrix(mDraw);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		ViewParent parent = v.getParent();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
			// A zoomed picture keeps the drag; at 1x the pager may take it to swipe.
			parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		mScaler.onTouchEvent(ev);
		mGestures.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}
}
