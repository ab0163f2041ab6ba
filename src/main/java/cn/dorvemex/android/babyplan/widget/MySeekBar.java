package cn.dorvemex.android.babyplan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar that can be locked: while setNoPull(true) holds, touches do not move it.
 */
public class MySeekBar extends SeekBar {
	private boolean noPull;

	public MySeekBar(Context context) {
		super(context);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoPull(boolean noPull) {
		this.noPull = noPull;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (noPull) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
