/*
 * A GridView that swallows ACTION_MOVE during dispatch, so it never scrolls.
 */
package cn.dorvemex.android.babyplan.platformshare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class ShareGridView extends GridView {

	public ShareGridView(Context context) {
		super(context);
	}
	
	public ShareGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ShareGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Consumes events without calling super, so only the cells' own buttons react to taps.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction())
    	{
			default:
				break;
    	}
		return true;
	}	
	
}
