/*
 * Draws one dot per page of the attached pager's adapter, centred in a row, with the dot at
 * mCurrentPage in the white paint. setViewPager registers this view as the pager's page-change
 * listener and reads its current item. After that, onPageSelected updates mCurrentPage and
 * redraws, and every pager callback is passed on to the listener given to setOnPageChangeListener.
 * setCurrentItem needs a pager attached first.
 */
package cn.cyvitra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager, one per page, the current one filled white and the others grey.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint mPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCurrentFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private HackyViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 4 dp radius, so 8 px at density 2.
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mPageFill.setColor(Color.GRAY);
		mCurrentFill.setColor(Color.WHITE);
	}

	@Override
	public void setViewPager(HackyViewPager view) {
		// Stops the same listener from being added twice to one pager.
		if (mViewPager == view) {
			return;
		}
		// Detaches from the old pager so that its page changes stop moving these dots.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(HackyViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The requested height is four radii, room for the dot with margin (32 px at density 2),
		// unless the spec forces another size.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (mRadius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no pager or adapter the count is 0, so nothing is drawn.
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		float gap = mRadius * 3;
		// Centres sit three radii apart and the row is centred: at width 400 and radius 8 with 3
		// pages, gap is 24 and x is (400 - 48) / 2 = 176, giving dots at 176, 200 and 224.
		float x = (getWidth() - gap * (count - 1)) / 2f, y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * gap, y, mRadius, i == mCurrentPage ? mCurrentFill : mPageFill);
		}
	}
}
