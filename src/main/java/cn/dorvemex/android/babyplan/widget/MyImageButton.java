/*
 * Image button whose picture switches between two drawables as it is pressed and released. Each
 * constructor keeps the Context so that setBtnSelector can later look up both drawables through
 * MyApplication.
 */
package cn.dorvemex.android.babyplan.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import cn.dorvemex.android.babyplan.MyApplication;

public class MyImageButton extends ImageButton{

	public MyImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public MyImageButton(Context context) {
		super(context);
		init(context);
	}
	
	private Context context;
	private void init(Context context){
		this.context = context;
	}
	
	/**
	* @Description: 设置按钮背景按下和弹起状态的变化
	* @param btnUp 弹起的状态背景id
	* @param btnDown 按下的状态背景id
	*/
	public void setBtnSelector(int btnUp, int btnDown){
		StateListDrawable sld = new StateListDrawable();
		// StateListDrawable shows the first state set that matches. The pressed entry must
		// therefore come before the empty catch-all set, or it would never be shown.
		sld.addState(new int[] { android.R.attr.state_pressed},
				MyApplication.getDrawableFromId(context, btnDown));
		sld.addState(new int[] {},
				MyApplication.getDrawableFromId(context, btnUp));
		this.setImageDrawable(sld);
	}
	
}
