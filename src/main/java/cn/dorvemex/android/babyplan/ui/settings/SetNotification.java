/*
 * Notification settings screen with a master "receive" switch and sound and vibrate switches. Each
 * toggle changes the shared UserInfo, saves the whole object through BpPrefsKeeper.write and, when
 * TIMHelper has a model, passes isChecked to it. The master switch slides the item layout in or
 * out. Saved states are applied only after all listeners are registered, so any change notice from
 * those setChecked calls takes the same save path.
 */
package cn.dorvemex.android.babyplan.ui.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.bean.BpPrefsKeeper;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;
import cn.dorvemex.android.babyplan.widget.SwitchButton;
import cn.dorvemex.timchat.TIMHelper;

public class SetNotification extends BActivity
    implements View.OnClickListener
{
	private static final String TAG = "lqn-" + SetNotification.class.getSimpleName();
	
    private LinearLayout itemLayout;
    /**
     * Shared settings object; all three listeners change it and write it back whole.
     */
    private UserInfo userInfo;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.w(TAG, "--------------------------onCreate");
		userInfo = UserInfo.getUserInfo(SetNotification.this);
		setContentView(R.layout.set_notification_scene);
		
		//set title bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setTitle(R.string.activity_notification_title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		itemLayout = (LinearLayout) findViewById(R.id.item_layout);
		final SwitchButton receiveBtn = (SwitchButton) findViewById(R.id.set_receive_notification);
		receiveBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// When turning on, the layout is made visible before the slide-in starts, because
				// a GONE view would not show the animation.
				if (isChecked) {
					userInfo.setmIsMsgTip(true);
					itemLayout.setVisibility(View.VISIBLE);
					Animation in = AnimationUtils.loadAnimation(SetNotification.this, R.anim.push_down_in);
					itemLayout.startAnimation(in);

				} else {
					userInfo.setmIsMsgTip(false);
					Animation out = AnimationUtils.loadAnimation(SetNotification.this, R.anim.push_up_out);
					// When turning off, the layout is hidden only when the slide-out ends; hiding
					// it at once would cut the animation.
					out.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

							itemLayout.setVisibility(View.GONE);
						}
					});
					itemLayout.startAnimation(out);
				}
				// Saves after every toggle, so the stored settings match the switches without an
				// explicit save step.
				BpPrefsKeeper.write(SetNotification.this, userInfo);
				
				// The model may be null, for example before chat is set up; the setting is then
				// only saved to prefs.
				if (TIMHelper.getInstance().getModel() != null) {
					TIMHelper.getInstance().getModel().setSettingMsgNotification(isChecked);
				}
			}
		});

		final SwitchButton soundBtn = (SwitchButton) findViewById(R.id.set_sound);
		soundBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
				Log.e(TAG, "-----soundBtn--isChecked = " + isChecked);
				if (isChecked) {
					userInfo.setmIsMsgTipAudio(true);
				}else {
					userInfo.setmIsMsgTipAudio(false);
				}
				BpPrefsKeeper.write(SetNotification.this, userInfo);
				
				if (TIMHelper.getInstance().getModel() != null) {
					TIMHelper.getInstance().getModel().setSettingMsgSound(isChecked);
				}
			}
		});

		final SwitchButton vibrateBtn = (SwitchButton) findViewById(R.id.set_vibrate);
		vibrateBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
				Log.e(TAG, "-----vibrateBtn--isChecked = " + isChecked);
				if (isChecked) {
					userInfo.setmIsMsgTipVibrator(true);
				}else {
					userInfo.setmIsMsgTipVibrator(false);
				}
				BpPrefsKeeper.write(SetNotification.this, userInfo);
				
				if (TIMHelper.getInstance().getModel() != null) {
					TIMHelper.getInstance().getModel().setSettingMsgVibrate(isChecked);
				}
			}
		});
		
		// Sets the switches from the saved settings after their listeners are attached.
		if (userInfo.isMsgTipAudio()) {
			soundBtn.setChecked(true);
		}else {
			soundBtn.setChecked(false);
		}
		
		if (userInfo.isMsgTipVibrator()) {
			vibrateBtn.setChecked(true);
		}else {
			vibrateBtn.setChecked(false);
		}
		
		if (userInfo.isMsgTip()) {
			receiveBtn.setChecked(true);
			// At startup the layout visibility is set directly, without the slide animation.
			itemLayout.setVisibility(View.VISIBLE);
		}else {
			receiveBtn.setChecked(false);
			itemLayout.setVisibility(View.GONE);
		}
	}
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item)
    { 
    	switch (item.getItemId())
		{ 
		case android.R.id.home:
			// Home finishes without the custom exit animation that back and returnBtn use.
			finish();
			break;
		default:
			break;
		}
    	
		return super.onOptionsItemSelected(item); 
    }

	/**
	 * Back and returnBtn come here, so both finish with the scale-in/slide-right transition.
	 */
	private void backToLastScene()
	{
		finish();
		overridePendingTransition(R.anim.push_leftscale_in, R.anim.push_right_out);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.returnBtn:
				backToLastScene();
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// super is not called, so the custom transition in backToLastScene always applies.
		backToLastScene();
		return;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.w(TAG, "-----------------------onResume");
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.w(TAG, "-----------------------onDestroy");
	}
	
}
