/*
 * Runs the account registration screen, where the user enters a mobile number, a password and a
 * verification code. The get-code button checks the input, asks BabyApi to send a code, and then
 * locks itself behind a 60-tick countdown. The enter button runs the same checks plus a non-empty
 * code and calls registerAccount. On success it broadcasts an "action_login" intent carrying the
 * account and password, then finishes. Both flows write the account, psw and checkNum fields and
 * reuse the single remindDialog field, which the API callbacks dismiss.
 */
package cn.dorvemex.android.babyplan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.widget.MyButton;
import cn.dorvemex.android.babyplan.widget.SlidReturnLayout;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.DreamErrorMessage;
import cn.dorvemex.android.net.SimpleAPIListener;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterAccount extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener{
	private static final String TAG = "lqn-"+RegisterAccount.class.getSimpleName();
    private MyApplication myApplication;
	private EditText accountEditText,pswEditText,checkNumText;
	private TextView titleView;
	private MyButton returnButton,menuButton,enterButton,getCheckButton;
	private SlidReturnLayout slidLayout;
	private RemindDialog remindDialog;
    private Context context;
    /**
     * Timer repeat period in milliseconds for the countdown; one tick is about one second.
     */
    private static final int TIME_GAP = 1000;
    /**
     * Seconds left on the get-code button; it changes only inside runOnUiThread, so each tick
     * reads and writes it on the UI thread.
     */
    private int timeCount;
    /**
     * Set by clickGetCheck and clickEnter from the text fields; LoginNow reads account and psw
     * after registration succeeds, so they hold the values that were just submitted.
     */
    private String account;
    private String psw;
    private String checkNum;
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "--------------------------onCreate");
        myApplication=(MyApplication)getApplication();
        context=this;
        // The common layout supplies the title bar and the holder; the register layout is added
        // into the holder below, so lookups such as R.id.enter only work after addView.
        setContentView(R.layout.common_holder); 
    	returnButton=(MyButton)findViewById(R.id.returnBtn);
        returnButton.setOnClickListener(this);
        returnButton.setBtnSelector(R.drawable.back0,R.drawable.back1);
        titleView=(TextView)findViewById(R.id.title_text);
        titleView.setText(R.string.register_account);
        menuButton=(MyButton)findViewById(R.id.menuBtn);
        menuButton.setOnClickListener(this);
        menuButton.setBtnSelector(R.drawable.menu0,R.drawable.menu1);
        menuButton.setVisibility(View.INVISIBLE);
        RelativeLayout holderLayout=(RelativeLayout)findViewById(R.id.holder);
        LayoutInflater inflater=LayoutInflater.from(this);
        View convertView=inflater.inflate(R.layout.register, null,false);
        holderLayout.addView(convertView);
        enterButton=(MyButton)findViewById(R.id.enter);
        enterButton.setOnClickListener(this);
        enterButton.setBtnSelector(R.drawable.login0, R.drawable.login1);
        getCheckButton=(MyButton)findViewById(R.id.getchecknum);
        getCheckButton.setOnClickListener(this);
        getCheckButton.setBtnSelector(R.drawable.common_btn0, R.drawable.common_btn1);
        accountEditText=(EditText)findViewById(R.id.account);
        pswEditText=(EditText)findViewById(R.id.psw);
        checkNumText=(EditText)findViewById(R.id.entercheck);
        slidLayout=(SlidReturnLayout)findViewById(R.id.slidreturn_layout);
        // A slide gesture leaves the screen the same way the return button does.
        slidLayout.setSlidReturn(new SlidReturnLayout.SlidReturnCallback(){
			@Override
			public void slidReturn() {
				backToLastScene();
			}	
        });
        CheckBox checkBox=(CheckBox)findViewById(R.id.checkBox1);
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		// Checked shows the password as plain text; unchecked adds the password variation,
        		// which masks it again.
        		if (isChecked) {
        			pswEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        		} else {
        			pswEditText.setInputType(InputType.TYPE_CLASS_TEXT
        					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        		}
        	}
        }); 
        // Shows the keyboard on the account field after Constant.SHOW_INPUTMETHOD_GAP; the
        // TimerTask runs on the timer thread, so the view call is posted with runOnUiThread.
        Timer timer=new Timer();
        timer.schedule(new TimerTask(){
			@Override
			public void run() {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						UIHelper.showInputMethod(accountEditText,RegisterAccount.this);						
					}
				});
			}
        }, Constant.SHOW_INPUTMETHOD_GAP);
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.w(TAG, "-----------------------onResume");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "-----------------------onDestroy");
    }

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
	}
	/*点击获取验证码*/
	private void clickGetCheck() {
		// Checks run in a fixed order: network, empty fields, password length, then mobile format;
		// the first failure shows its toast and returns, so only one message appears.
		if (!myApplication.isNetworkConnected()) {
			ToastUtils.show(RegisterAccount.this,
					getString(R.string.network_not_connected),
					Toast.LENGTH_LONG);
			return;
		}
		account = accountEditText.getText().toString();
		psw = pswEditText.getText().toString();
		if (StringUtils.isEmpty(account) || StringUtils.isEmpty(psw)) {
			ToastUtils.show(RegisterAccount.this,
					getString(R.string.modify_psw_null), Toast.LENGTH_LONG);
			return;
		}
		// Both bounds are inclusive: a password whose length equals PSW_MIN_LENGTH or
		// PSW_MAX_LENGTH passes.
		if (psw.length() < Constant.PSW_MIN_LENGTH || psw.length()>Constant.PSW_MAX_LENGTH) {
			ToastUtils.show(RegisterAccount.this,
			getString(R.string.modify_psw_not_length), Toast.LENGTH_LONG);
			return;
		}
		if (!StringUtils.isMobileNO(account)) {
			ToastUtils.show(RegisterAccount.this,
					getString(R.string.isnot_phone_format), Toast.LENGTH_LONG);
			return;
		}
		// The dialog cannot be cancelled by back or by an outside touch, so it stays up until one
		// of the callbacks below dismisses it.
		remindDialog = new RemindDialog(context, R.layout.dialog_remind,
				R.style.mdialog, R.string.sending_check_num, Constant.DIALOG_CANNOT_DISMISS);
		remindDialog.setCanceledOnTouchOutside(false);
		remindDialog.setCancelable(false);
		remindDialog.show();
		BabyApi.getInstance(this).getCheckNum(account, true, new SimpleAPIListener() {
				@Override
				public void onResult(Object result) {
					if (remindDialog != null) {
						remindDialog.dismissDialogToastMsg(context,
								getString(R.string.send_check_num_success));
					}
					// The button is disabled before the countdown starts so it cannot request a
					// second code; schedule with delay 0 runs the first tick at once, taking 60 to
					// 59.
					getCheckButton.setEnabled(false);
					timeCount=60;
					getCheckButton.setText("("+timeCount+")重新获取");
            		Timer timer=new Timer();
            		timer.schedule(new TimerTask(){
    					@Override
    					public void run() {
    						runOnUiThread(new Runnable(){
								@Override
								public void run() {
									timeCount--;
	                        		// Worked example: ticks run at 0s, 1s, ... and the 60th tick,
	                        		// at about 59s, brings the count to 0, which restores the
	                        		// label and re-enables the button.
	                        		if(timeCount>0){
	                        			getCheckButton.setText("("+timeCount+")重新获取");
	                        		}else{
	                        			getCheckButton.setText(getString(R.string.get_checknum));
	                        			getCheckButton.setEnabled(true);
	                        			// No cancel exists on Runnable, so this calls cancel on
	                        			// the enclosing TimerTask and stops further ticks.
	                        			cancel();
	                        		}									
								}            			
	            			});
            			}           			
					},0,TIME_GAP);
				}
				
				@Override
				public void onError(Object e, int errorNo) {
					// A String error shows the generic failure message; a DreamErrorMessage whose
					// code is "10101" shows the already-registered message, and any other code
					// shows the generic failure.
					if (e instanceof String) {
						if (remindDialog != null) {
							remindDialog.dismissDialogToastMsg(context, getString(R.string.send_check_num_fail));
						}
					}else if (e instanceof DreamErrorMessage) {
						DreamErrorMessage errorMessage = (DreamErrorMessage) e;
						if (remindDialog != null) {
							remindDialog.dismissDialogToastMsg(context, errorMessage.getCode().equals("10101") ? getString(R.string.phone_number_registered) : getString(R.string.send_check_num_fail));
						}						
					}
				}
			});
	}

	/**
	 * Repeats the checks of clickGetCheck in the same order, then requires a non-empty
	 * verification code last.
	 */
	private void clickEnter() {
		if (!myApplication.isNetworkConnected()) {
			ToastUtils.show(RegisterAccount.this,
					getString(R.string.network_not_connected),
					Toast.LENGTH_LONG);
			return;
		}
		checkNum = checkNumText.getText().toString();
		account = accountEditText.getText().toString();
		psw = pswEditText.getText().toString();
		if (StringUtils.isEmpty(account) || StringUtils.isEmpty(psw)) {
			ToastUtils.show(RegisterAccount.this,
					getString(R.string.modify_psw_null), Toast.LENGTH_LONG);
			return;
		}
		if (psw.length() < Constant.PSW_MIN_LENGTH || psw.length()>Constant.PSW_MAX_LENGTH) {
			ToastUtils.show(RegisterAccount.this,
			getString(R.string.modify_psw_not_length), Toast.LENGTH_LONG);
			return;
		}
		if (!StringUtils.isMobileNO(account)) {
			ToastUtils.show(RegisterAccount.this,
					getString(R.string.isnot_phone_format), Toast.LENGTH_LONG);
			return;
		}
		if (StringUtils.isEmpty(checkNum)) {
			ToastUtils.show(RegisterAccount.this,
					getString(R.string.enter_checknum), Toast.LENGTH_LONG);
			return;
		}
		

		remindDialog = new RemindDialog(RegisterAccount.this,
				R.layout.dialog_remind, R.style.mdialog,
				R.string.registing_account, Constant.REGISTER_ACCOUNT);
		remindDialog.setCancelable(false);
		remindDialog.show();
		BabyApi.getInstance(this).registerAccount(account, psw, checkNum, new SimpleAPIListener() {

			@Override
			public void onResult(Object result) {
				// Success goes straight to registerSuc; the result is only logged.
				Log.i(TAG, "-----registerAccount response = " + result.toString());
				registerSuc();
			}
			@Override
			public void onError(Object e, int errorNo) {
				Log.e(TAG, "-----registerAccount error = " + e+"----出错原因："+e.toString()+"---出错代号："+errorNo);
				String error;
				// Error numbers 400 and 403 get fixed messages; any other number shows
				// e.toString(). The toast appears only when remindDialog is non-null.
				if (errorNo==400){
					error="参数信息不完整";
				}else if(errorNo==403){
					error="验证码错误或者手机号已注册";
				}else{
					error=e.toString();
				}
				if (remindDialog != null) {
					remindDialog.dismiss();
					ToastUtils.show(RegisterAccount.this, error, Toast.LENGTH_LONG);
				}
			}
		});
	}
	/**
	 * LoginNow runs before finish so the broadcast is sent with the account and psw just
	 * registered.
	 */
	public void registerSuc(){
		if (remindDialog!=null) {
			remindDialog.dismiss();
		} 
		LoginNow();
		finish();		
	}
	private void LoginNow() {		
        // Any local receiver for the "action_login" action gets the account and password as the
        // "account" and "password" extras.
        Intent loginIntent = new Intent("action_login");
        loginIntent.putExtra("account", account);
        loginIntent.putExtra("password", psw);
        LocalBroadcastManager.getInstance(context).sendBroadcast(loginIntent);
    }
	private void backToLastScene() {
		finish();
		// Called right after finish so the closing activity uses these enter and exit animations.
		overridePendingTransition(R.anim.push_upscale_in,R.anim.push_down_out);  
	}
	@Override
	public void onClick(View v) {
		// Every click first passes judgeCanAction(); when it returns false the click is ignored.
		if (!judgeCanAction()) {
			return;
		}
		switch(v.getId()){
			// The menu button is hidden in onCreate and does nothing here.
			case R.id.menuBtn:
			break;
			case R.id.returnBtn:
				backToLastScene();
			break;
			case R.id.enter:
				clickEnter();
			break;
			case R.id.getchecknum:
				clickGetCheck();
			break;			
		}
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Lifting a finger on the activity itself hides the keyboard; returning true consumes
		// every touch event that reaches the activity.
		switch(event.getAction()){
			case MotionEvent.ACTION_UP:
				UIHelper.hideInputMethod(RegisterAccount.this);
			break;
			case MotionEvent.ACTION_DOWN:
			break;
		}
		return true;
	}	
			 
	
}
