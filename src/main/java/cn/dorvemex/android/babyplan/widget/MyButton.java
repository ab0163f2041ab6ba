package cn.dorvemex.android.babyplan.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose background can be swapped between a pressed and an unpressed drawable.
 */
public class MyButton extends Button {

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyButton(Context context) {
		super(context);
	}

	/**
	 * @param btnUp background while not pressed
	 * @param btnDown background while pressed
	 */
	public void setBtnSelector(int btnUp, int btnDown) {
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(btnDown));
		sld.addState(new int[] {}, getResources().getDrawable(btnUp));
		setBackgroundDrawable(sld);
	}

	/** @param selector a state-list drawable used as the background */
	public void setBtnSelector(int selector) {
		setBackgroundResource(selector);
	}
}
