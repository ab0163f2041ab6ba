/*
 * Layout that detects a fast rightward swipe and asks a callback to go back. The gesture is judged
 * in onInterceptTouchEvent, which sees events bound for children, and in onTouchEvent, which sees
 * events no child took. Both share the down position, one VelocityTracker and the shouldReturn
 * flag. Any lift in onTouchEvent also tries to hide the soft keyboard.
 */
package cn.dorvemex.android.babyplan.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import cn.dorvemex.android.babyplan.MyApplication;

/**
 * 滑动返回布局
 */
public class SlidReturnLayout extends RelativeLayout {
	private static final String TAG = "lqn-SlidReturnLayout";
	/**
	 * Measured in pixels per second, because getScrollVelocity computes velocity in 1000 ms units.
	 */
	private static final int XSPEED_MIN = 3500;
	private static final int XDISTANCE_MIN = 150;
	/**
	 * This is scaled by MyApplication.density when compared, so the limit grows with screen
	 * density.
	 */
	private static final float YDISTANCE_MAX = 100f; //y最大位移
	/**
	 * Fraction of MyApplication.screenW the swipe must cover; for example, 0.4 of 1080 is 432 px.
	 */
	private static final float DISTANCE_SCREEN_PERCENT = 0.4f; //平移宽度占满屏的百分比

	private float xDown, xMove, yDown, yMove;
	private long timeDown;
	private VelocityTracker mVelocityTracker;
	private SlidReturnCallback slidReturnCallback;
	private Context context;

	public SlidReturnLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SlidReturnLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlidReturnLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is added before the switch so that the velocity also counts the lifting event.
		createVelocityTracker(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			yDown = event.getRawY();
			timeDown = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			try {
				// Failures here are ignored, such as a context that is not an Activity or no
				// focused view.
				InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), 0);
			} catch (Exception e) {
			}
			xMove = event.getRawX();
			yMove = event.getRawY();
			long time = System.currentTimeMillis();
			// This is positive only for a rightward swipe, so leftward swipes never qualify.
			int distanceX = (int) (xMove - xDown);
			int xSpeed = getScrollVelocity();
			// With screenW 1080 and density 3, a swipe qualifies only if it moves more than 432 px
			// right, faster than 3500 px/s, with under 300 px of vertical drift.
			if (distanceX > (MyApplication.screenW * DISTANCE_SCREEN_PERCENT) && xSpeed > XSPEED_MIN && Math.abs(yDown - yMove) < YDISTANCE_MAX * MyApplication.density) {
				shouldReturn = true;
			}
			// Velocity must be read before this call; the next event obtains a new tracker.
			recycleVelocityTracker();
			if (shouldReturn) {
				shouldReturn = false;
				if (slidReturnCallback != null)
					slidReturnCallback.slidReturn();
			}
			break;
		}
		// Consuming every event, DOWN included, keeps the rest of the gesture coming here when no
		// child handles it.
		return true;// 可以移动view
	}

	private boolean shouldReturn = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		createVelocityTracker(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = ev.getRawX();
			yDown = ev.getRawY();
			timeDown = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			xMove = ev.getRawX();
			yMove = ev.getRawY();
			long time = System.currentTimeMillis();
			int distanceX = (int) (xMove - xDown);
			int xSpeed = getScrollVelocity();
			if (distanceX > (MyApplication.screenW * DISTANCE_SCREEN_PERCENT) && xSpeed > XSPEED_MIN && Math.abs(yDown - yMove) < YDISTANCE_MAX * MyApplication.density) {
				shouldReturn = true;
			}
			recycleVelocityTracker();
			if (shouldReturn) {
				shouldReturn = false;
				if (slidReturnCallback != null) {
					slidReturnCallback.slidReturn();
					// Intercepting the lift sends the children a cancel instead, so a child tap
					// does not fire along with the return.
					return true;
				}
			}

			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	* @Description: 创建滑动速度检测计算
	* @param event
	*/
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 释放VelocityTracker
	 */
	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * 获取当前手指滑动速度
	 * 
	 * @return int
	 */
	private int getScrollVelocity() {
		// The absolute value drops the direction; distanceX supplies it.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	/**
	* @Description: 设置滑动返回回调
	*/
	public void setSlidReturn(SlidReturnCallback callback) {
		this.slidReturnCallback = callback;
	}

	public interface SlidReturnCallback {
		/**
		 * 向右滑动返回
		 */
		public void slidReturn();
	}

}
