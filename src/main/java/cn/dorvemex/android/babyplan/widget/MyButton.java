package cn.dorvemex.android.babyplan.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose background is a pressed/unpressed pair of drawables, or one selector drawable.
 */
public class MyButton extends Button {

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** btnUp: the background when not pressed; btnDown: while pressed. */
	public void setBtnSelector(int btnUp, int btnDown) {
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(btnDown));
		sld.addState(new int[] {}, getResources().getDrawable(btnUp));
		setBackgroundDrawable(sld);
	}

	/** selector: a state-list drawable resource used as the background. */
	public void setBtnSelector(int selector) {
		setBackgroundResource(selector);
	}
}
