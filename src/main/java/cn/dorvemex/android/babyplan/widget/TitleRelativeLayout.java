/*
 * Title bar layout that consumes every touch reaching it, so touches on its empty areas never pass
 * to views beneath.
 */
package cn.dorvemex.android.babyplan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 消费所有触摸事件的标题栏布局
 */
public class TitleRelativeLayout extends RelativeLayout {

	public TitleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TitleRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TitleRelativeLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		// The empty click listener makes the layout clickable.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes each event before onTouchEvent, so the click listener
				// itself never runs.
				return true;
			}
		});
	}

}
