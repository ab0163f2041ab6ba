/*
 * Password change screen with three fields for the old, new and repeated password. Input is
 * validated locally, then sent to the server while a non-cancelable progress dialog shows. On
 * success the new password is written into the stored user info, a statistics event is tracked and
 * the screen closes. Error 401 sends the user to login, and other errors appear as a toast. The
 * keyboard is raised on the old-password field after a short delay, and lowered on back, on submit
 * and on a touch outside the fields.
 */
package cn.dorvemex.android.babyplan.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.bean.BpPrefsKeeper;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;

import com.tencent.stat.StatService;

import java.util.Properties;

public class ModifyPsw extends BActivity implements View.OnClickListener {

	private static final String TAG = "lqn-"+ModifyPsw.class.getSimpleName();
	private MyApplication myApplication;
	
	private EditText oldPswEditText;
	private EditText newPswEditText;
	private EditText repeatPswEidtText;
	
	private String oldPsw;
	private String newPsw;
	private String rePsw;
	
	private String account;
	
	private Context context;
	
	private RemindDialog remindDialog;
	
	/**
	 * Main-thread handler used for the delayed keyboard popup.
	 */
	private final Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modify_psw);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.activity_modify_psw_title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		context = this;
		myApplication = (MyApplication)getApplication();

		
		account = UserInfo.getUserInfo(this).getmUserName();

		// The runnable is queued behind onCreate on the main thread, so setupView below has
		// assigned oldPswEditText by the time it runs.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UIHelper.showInputMethod(oldPswEditText, ModifyPsw.this);
			}
		}, Constant.SHOW_INPUTMETHOD_GAP);
		
		setupView();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home closes the screen, and the call still falls through to the superclass handler.
		case android.R.id.home:
			backToLastScene();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void setupView(){
		oldPswEditText = ((EditText)findViewById(R.id.modify_old_psw_edit));
		newPswEditText = ((EditText)findViewById(R.id.modify_new_psw_edit));
		repeatPswEidtText = ((EditText)findViewById(R.id.modify_repeat_psw_edit));
		
		findViewById(R.id.modify_psw_btn).setOnClickListener(this);
	}
	
	private void clickEnter(){
		if (!myApplication.isNetworkConnected()) {
			ToastUtils.show(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG);
		}else{
			if(getCurrentFocus() != null){
				UIHelper.hideInputMethod(this);
			}
			
			oldPsw = oldPswEditText.getText().toString();
			newPsw = newPswEditText.getText().toString();
			rePsw  = repeatPswEidtText.getText().toString();
			
			// Checks run in a fixed order and stop at the first failure. The order is: empty
			// fields; each length within PSW_MIN_LENGTH to PSW_MAX_LENGTH inclusive; new-password
			// format; new equals repeat; new differs from old.
			if (StringUtils.isEmpty(oldPsw) || StringUtils.isEmpty(newPsw) || StringUtils.isEmpty(rePsw)) {
				ToastUtils.show(this, getString(R.string.modify_psw_null), Toast.LENGTH_LONG);
			}else if(oldPsw.length() < Constant.PSW_MIN_LENGTH || newPsw.length() < Constant.PSW_MIN_LENGTH || rePsw.length() < Constant.PSW_MIN_LENGTH || oldPsw.length() > Constant.PSW_MAX_LENGTH || newPsw.length() > Constant.PSW_MAX_LENGTH || rePsw.length() > Constant.PSW_MAX_LENGTH){
				ToastUtils.show(this, getString(R.string.modify_psw_not_length), Toast.LENGTH_LONG);
			}else if(!StringUtils.isValidPsw(newPsw)){
				ToastUtils.show(this, getString(R.string.psw_format_invalid), Toast.LENGTH_SHORT);
			}else if(!newPsw.equals(rePsw)){
				ToastUtils.show(this, getString(R.string.modify_psw_newpsw_isnot_repsw), Toast.LENGTH_LONG);
			}else if(oldPsw.equals(newPsw)){
				ToastUtils.show(this, getString(R.string.modify_psw_oldpsw_is_newpsw), Toast.LENGTH_LONG);
			}else {
				// Non-cancelable, so back cannot close it while the request is pending. The
				// dismiss listener clears the field, which is why both callbacks test it for null.
				remindDialog = new RemindDialog(this, R.layout.dialog_remind, R.style.mdialog, R.string.modifying_psw, Constant.MODIFY_PSW_DIALOG);
				remindDialog.setCancelable(false);
				remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						remindDialog = null;
					}
				});
				remindDialog.show();
				BabyApi.getInstance(this).modifyPsw(oldPsw, newPsw, new SimpleAPIListener() {
					
					@Override
					public void onResult(Object result) {
						if(remindDialog != null)
							remindDialog.dismiss();
						// Persists the new password into the saved user info so the stored
						// credentials match the server.
						UserInfo userInfo = UserInfo.getUserInfo(ModifyPsw.this);
						userInfo.setmPasswd(newPsw);
						BpPrefsKeeper.write(ModifyPsw.this, userInfo);
						
						ToastUtils.show(ModifyPsw.this, getString(R.string.modify_psw_suc), Toast.LENGTH_LONG);
						Properties prop = new Properties();
						prop.setProperty("SoundDetail", "SoundDetail");
						StatService.trackCustomKVEvent(ModifyPsw.this, "modifyPswSuc", prop);
						backToLastScene();
					}
					
					@Override
					public void onError(Object e, int errorNo) {
						Log.e(TAG, "-----modifyPsw error = " +e +  "----出错原因：" + e.toString() + "---出错代号：" + errorNo);
						// Error number 401 leads to the login scene instead of a message.
						if(errorNo == 401){
							if(remindDialog != null)
								remindDialog.dismiss();
							MyApplication.backToLoginScene(ModifyPsw.this);
						} else{
							// The error text is shown only while the dialog is still up.
							if(remindDialog != null){
								remindDialog.dismiss();
								ToastUtils.show(ModifyPsw.this, e.toString(), Toast.LENGTH_LONG);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Lowers the keyboard before finishing so it does not stay over the previous screen.
	 */
	private void backToLastScene(){
		UIHelper.hideInputMethod(this);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.modify_psw_btn:
			clickEnter();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Touches that no child view consumes reach here. A press hides the keyboard, and every event
	 * is reported as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				UIHelper.hideInputMethod(this);
				break;
		}
		return true;
	}
}
