// Stand-in for the netroid library's image views, written for this project.
package cn.toolbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/** NetworkImageView clipped to a rounded rectangle; a radius of half the size or more makes it round. */
public class NetworkRoundImageView extends NetworkImageView {
	private float mRoundAngle;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public NetworkRoundImageView(Context context) {
		super(context);
	}

	public NetworkRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkRoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Corner radius in pixels (capped at half the smaller side, so 90 makes an avatar round). */
	public void setRoundAngle(float roundAngle) {
		if (roundAngle != mRoundAngle) {
			mRoundAngle = roundAngle;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (mRoundAngle <= 0 || w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		float r = Math.min(mRoundAngle, Math.min(w, h) / 2f);
		mPath.reset();
		mRect.set(0, 0, w, h);
		mPath.addRoundRect(mRect, r, r, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
