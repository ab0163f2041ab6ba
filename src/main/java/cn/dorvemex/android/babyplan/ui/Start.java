/*
 * Shows the splash screen as a chain of animations: a fade-in of the start view, then the name,
 * then the icon. Each step is started from the previous one's end listener. In parallel, an update
 * check sets isShowUpdateDialog through its callback. When the icon animation ends, or on a later
 * touch, redirectTo opens the login scene and finishes, unless an update is pending. In that case
 * it retries once a second on a background thread. Tencent and Baidu statistics are also started
 * here.
 */
package cn.dorvemex.android.babyplan.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.CheckUpdate;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.UIHelper;

import com.dralatro.lee.AppUpdate.CheckImpl;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

public class Start extends Activity {
	private static final String TAG = "lqn-"+Start.class.getSimpleName();
    private ImageView iconView;
    private LinearLayout nameView;
    /**
     * Becomes true only when the icon animation ends; until then redirectTo does nothing, so early
     * touches are ignored.
     */
    private boolean isAnimEnd=false;
    /**
     * Written by the update-check callback: true on CHECK_NEED_UPDATE, false for any other result;
     * redirection waits while it is true.
     */
    private boolean isShowUpdateDialog=false;
    /**
     * volatile because the retry thread clears it outside the synchronized redirectTo.
     */
    private volatile boolean isRetrying=false;
    private MyApplication myApplication;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "-----------------onCreate");
        // Context.getDrawable(int) exists only from API 21, hence the guard.
        if(Build.VERSION.SDK_INT>=21){
        	getWindow().setBackgroundDrawable(getDrawable(R.drawable.start_bg));
        }
        myApplication=(MyApplication)getApplication();
        setContentView(R.layout.start); 
        nameView=(LinearLayout)findViewById(R.id.name_id);
        iconView=(ImageView)findViewById(R.id.icon_id);
        initCheckUpdate();
        try {
			StatConfig.setDebugEnable(false);
			StatService.startStatService(this, null, "1.6.2");
        } catch (Exception e) {
            // statistics failures must not block startup
        }
        StatService.trackCustomEvent(this, "launchAp", "Start");
        com.baidu.mobstat.StatService.setLogSenderDelayed(10);
        init();
        RelativeLayout wellcome=(RelativeLayout)findViewById(R.id.app_start_view);
        // Fades the start view from 10% to full opacity over 100 ms, and its end starts the name
        // animation.
        AlphaAnimation alphaAnim=new AlphaAnimation(0.1f,1.0f);
        alphaAnim.setDuration(100);
        wellcome.startAnimation(alphaAnim);
        alphaAnim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
                nameIn();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
        });   
	}
	private void initCheckUpdate() {
		CheckUpdate.checkVersion(this, false, new CheckImpl.OnCheckListener() {

			@Override
			public void onCheckFinish(int resultCode) {
				if (resultCode == CheckImpl.CHECK_NEED_UPDATE) {
					MyApplication.setIsNeedUpdate(true);
					isShowUpdateDialog = true;
				} else {
					isShowUpdateDialog = false;
				}

			}
		});
	}
	private void nameIn(){
        Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.push_name_in);
        nameView.setAnimation(scaleAnim);
        nameView.setVisibility(View.VISIBLE);
        scaleAnim.start();
        scaleAnim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
                iconIn();	
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}	        	
        });   
		
	}
	private void iconIn(){
        Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.push_icon_in);
        iconView.setAnimation(scaleAnim);
        iconView.setVisibility(View.VISIBLE);
        scaleAnim.start();
        scaleAnim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimEnd=true;
				redirectTo();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}	        	
        });   
	}
	private void init(){
		MyApplication.initScreenParam(this);
	}
	/**
	 * Synchronized because it is called from the UI thread (animation end, touch) and from retry
	 * threads. Example: the update check reports CHECK_NEED_UPDATE and the icon animation ends, so
	 * one thread sleeps 1 s, clears isRetrying and calls back. While the flag stays true, another
	 * thread follows, until the flag turns false and the login scene opens.
	 */
	private synchronized void redirectTo(){
		if(isAnimEnd && !isShowUpdateDialog){
			UIHelper.showLoginScene(Start.this, "", Constant.LOGINSCENE_WAY0);
			finish();
		}else if(isAnimEnd && !isRetrying && !isFinishing()){
			// wait while the update dialog is shown, then retry: one retry thread at a time, and
			// none once this screen is finishing
			isRetrying=true;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// An interrupted sleep still falls through to the retry.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isRetrying=false;
					redirectTo();
				}
			}).start();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down tries to redirect; before the animations end it has no effect. Returning
		// false leaves the event unconsumed.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			redirectTo();
			break;
		}
		return false;

	}
	@Override
	public void onBackPressed() {
		// Back closes the splash without opening the login scene.
		finish();
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with StatService.onResume so the statistics service sees this screen's pauses and
		// resumes.
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
