/*
 * LinearLayout that reports its laid-out width to one callback, and only when a layout pass
 * changed its bounds, so repeated passes with the same bounds stay quiet.
 */
package com.dralatro.lee.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The update dialog's root: tells its callback the width it was laid out with.
 */
public class MiddleView extends LinearLayout {
	private OnLayoutCallBack onLayoutCallBack;

	public interface OnLayoutCallBack {
		void callBack(int width);
	}

	public MiddleView(Context context) {
		super(context);
	}

	public MiddleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLayoutCallBack(OnLayoutCallBack callBack) {
		this.onLayoutCallBack = callBack;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && onLayoutCallBack != null) {
			// The width is right minus left: bounds from 40 to 680 report 640.
			onLayoutCallBack.callBack(r - l);
		}
	}
}
