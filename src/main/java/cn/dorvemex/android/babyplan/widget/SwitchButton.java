package cn.dorvemex.android.babyplan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import cn.dorvemex.android.babyplan.R;

/**
 * An on/off switch: a check box drawn as a switch track (green on, grey off).
 */
public class SwitchButton extends CheckBox {

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(R.drawable.switch_button_sel);
	}

	/** Sets the state as a tap does; the change listener hears it. */
	public void setCheckWithAnim(boolean checked) {
		setChecked(checked);
	}
}
