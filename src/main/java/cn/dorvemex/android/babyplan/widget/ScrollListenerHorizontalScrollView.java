/*
 * Horizontal scroll view that tells one listener when scrolling is under way and when it has
 * stopped. Each scroll change reports FLING. On finger lift, a Timer task samples the scroll
 * position every SCROLL_DELAY milliseconds and, once two samples match, posts IDLE to the UI
 * thread. A new move cancels any pending check.
 */
package cn.dorvemex.android.babyplan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 监听滑动事件的横向ScrollView
 */
public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {

	public ScrollListenerHorizontalScrollView(Context context) {
		super(context);
	}

	public ScrollListenerHorizontalScrollView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollListenerHorizontalScrollView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public interface ScrollViewListener {
		void onScrollChanged(ScrollType scrollType);
	}

	public enum ScrollType {
		IDLE, FLING
	}

	private static final int SCROLL_DELAY = 100;

	private ScrollViewListener scrollViewListener;

	private Timer timer = new Timer();
	private TimerTask checkScrollTask;
	/**
	 * This far-off start value makes the first sample normally record the position instead of
	 * reporting a stop.
	 */
	private int currentX = -9999999;

	private ScrollType scrollType = ScrollType.IDLE;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollType = ScrollType.FLING;
			scrollViewListener.onScrollChanged(scrollType);
		}
	}

	@Override
	public void fling(int velocityX) {
		// Halving the velocity makes flings travel a shorter distance.
		super.fling(velocityX / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			// 定时检查滚动位置，位置不再变化时视为滚动停止
			checkScrollTask = new TimerTask() {
				@Override
				public void run() {
					if (getScrollX() == currentX) {
						// This runs on the Timer thread, so the listener is called on the UI
						// thread through post.
						Log.d("", "停止滚动");
						post(new Runnable() {
							@Override
							public void run() {
								scrollType = ScrollType.IDLE;
								if (scrollViewListener != null)
									scrollViewListener.onScrollChanged(scrollType);
							}
						});
						cancel();
					} else
						currentX = getScrollX();
				}
			};
			// The task runs at once, then every 100 ms. A stop needs two equal samples in a row,
			// for example 340 and then 340.
			timer.schedule(checkScrollTask, 0, SCROLL_DELAY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (checkScrollTask != null) {
				// This keeps an earlier lift's check from reporting IDLE while the finger drags
				// again.
				checkScrollTask.cancel();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setOnScrollStateChangedListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}
}
