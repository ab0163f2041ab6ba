/*
 * ViewPager whose paging can be switched off by its own flag or by the app-wide
 * MyApplication.forbidScroll. It also records how far the finger has moved horizontally since the
 * last intercepted event.
 */
package cn.dorvemex.android.babyplan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.dorvemex.android.babyplan.MyApplication;

/**
 * 可禁止划动并记录横向偏移的ViewPager
 */
public class MyViewPager extends ViewPager {
	private static final String TAG = "lqn-MyViewPager";

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isScrollable = true;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		lastX = (int) ev.getX();
		// Paging needs both flags to allow it. Returning false leaves the events with the
		// children, so the pager neither intercepts nor pages.
		if (isScrollable && !MyApplication.forbidScroll)
			return super.onInterceptTouchEvent(ev);
		else
			return false;
	}

	private int lastX = 0;
	private int offsetX = 0;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This is updated even while paging is blocked. Once the pager intercepts, intercept calls
		// stop for that gesture, so lastX stays at the x where it took over.
		offsetX = (int) ev.getX() - lastX;
		if (isScrollable && !MyApplication.forbidScroll)
			return super.onTouchEvent(ev);
		else
			return false;
	}

	public boolean isScrollable() {
		return isScrollable;
	}

	public void setScrollable(boolean scrollable) {
		this.isScrollable = scrollable;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

}
