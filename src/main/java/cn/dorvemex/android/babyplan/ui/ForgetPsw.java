/*
 * Lets a user reset a forgotten password in two steps: request a verification code for a
 * mobile-number account, then submit that code with a new password typed twice. onCreate builds
 * the form inside the shared holder layout, prefills the account passed in the "account" extra
 * and, after a short delay, focuses a field and shows the keyboard. clickGetCheck and clickEnter
 * validate the input and call BabyApi, whose listeners update the UI; timeCount is shared by the
 * send-success handler, its countdown timer and resetGetCheckBtn. The return button, the swipe
 * gesture, the Back key and a successful reset all leave through backToLastScene, which reopens
 * the login scene with the original account.
 */
package cn.dorvemex.android.babyplan.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import cn.dorvemex.android.net.SimpleAPIListener;

import com.tencent.stat.StatService;

import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码界面
 */
public class ForgetPsw extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = "lqn-" + ForgetPsw.class.getSimpleName();
    private MyApplication myApplication;
    private EditText accountEditText,checkEditText,newPswEditText,rePswEditText;
    private MyButton returnButton,menuButton,enterButton,getCheckButton;
    private RemindDialog remindDialog;
    private TextView titleView,sendCheckResultText;
    /**
     * oldAccount is the account the caller handed in, set to empty when missing; account,
     * checkNum, newPsw and rePsw are re-read from the fields on each click.
     */
    private String oldAccount,account,checkNum,newPsw,rePsw;
    private int timeCount; // 重新获取验证码的倒计时秒数
    SlidReturnLayout slidLayout;
    /**
     * Countdown tick period in milliseconds, so each tick is one second of the 60-second wait.
     */
    private final static int TIME_GAP = 1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "--------------------------onCreate");
        myApplication = (MyApplication) getApplication();
        oldAccount = getIntent().getStringExtra("account");
        setContentView(R.layout.common_holder);
        returnButton = (MyButton) findViewById(R.id.returnBtn);
        returnButton.setOnClickListener(this);
        returnButton.setBtnSelector(R.drawable.back0, R.drawable.back1);
        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(R.string.forget_psw);
        menuButton = (MyButton) findViewById(R.id.menuBtn);
        menuButton.setOnClickListener(this);
        menuButton.setBtnSelector(R.drawable.menu0, R.drawable.menu1);
        menuButton.setVisibility(View.INVISIBLE);
        
        RelativeLayout holderLayout = (RelativeLayout) findViewById(R.id.holder);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent and then added to the holder; the form's views can only be
        // found with findViewById after addView has run.
        View convertView = inflater.inflate(R.layout.forget_psw_scene, null, false);

        holderLayout.addView(convertView);
        enterButton = (MyButton) findViewById(R.id.enter);
        enterButton.setOnClickListener(this);
        enterButton.setBtnSelector(R.drawable.login0, R.drawable.login1);
        getCheckButton = (MyButton) findViewById(R.id.getchecknum);
        getCheckButton.setOnClickListener(this);
        getCheckButton.setBtnSelector(R.drawable.login0, R.drawable.login1);
        accountEditText = (EditText) findViewById(R.id.username);
        newPswEditText = (EditText) findViewById(R.id.new_psw);
        rePswEditText = (EditText) findViewById(R.id.re_psw);
        checkEditText = (EditText) findViewById(R.id.check);
        sendCheckResultText = (TextView) findViewById(R.id.number);
        slidLayout = (SlidReturnLayout) findViewById(R.id.slidreturn_layout);
        // Swiping to return behaves the same as pressing the return button.
        slidLayout.setSlidReturn(new SlidReturnLayout.SlidReturnCallback() {
            @Override
            public void slidReturn() {
                backToLastScene();
            }
        });
        // A missing extra becomes empty so that the focus check and backToLastScene never work
        // with null.
        if(StringUtils.isEmpty(oldAccount)){
            oldAccount = "";
        }else{
            accountEditText.setText(oldAccount);
        }
        // 延迟后让输入框获得焦点并弹出输入法
        new Timer().schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EditText editText = accountEditText;
                        // With a prefilled account the user's next step is the new password, so
                        // focus and the keyboard go there instead of to the account field.
                        if(StringUtils.isEmpty(oldAccount)){
                            accountEditText.requestFocus();
                        }else{
                            newPswEditText.requestFocus();
                            editText = newPswEditText;
                        }
                        UIHelper.showInputMethod(editText,ForgetPsw.this);
                        }
                });
            }
        }, Constant.SHOW_INPUTMETHOD_GAP);
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
    /**
     * Checks connectivity, then that the account is non-empty, then that it is a mobile number;
     * the first failure shows a toast and stops, and only input that passes all three requests a
     * code.
     */
    private void clickGetCheck(){
        if (!myApplication.isNetworkConnected()) {
            ToastUtils.show(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG);
            return;
        }
        account = accountEditText.getText().toString();
        if (StringUtils.isEmpty(account)) {
            ToastUtils.show(this, getString(R.string.please_enter_account), Toast.LENGTH_LONG);
            return;
        }else if(!StringUtils.isMobileNO(account)){
            ToastUtils.show(this, getString(R.string.isnot_phone_format), Toast.LENGTH_LONG);
            return;
        }
        /**开启获取验证码 */
        BabyApi.getInstance(this).getCheckNum(account, new SimpleAPIListener() {

            @Override
            public void onResult(Object response) {
                /**获取验证码成功 */
                response.toString();
                // Masks the last five characters: an 11-character account keeps its first 6
                // characters followed by five asterisks.
                String sendResult = "（已发送至" + account.substring(0, account.length() - 5) + "*****)";
                sendCheckResultText.setText(sendResult);
                // 验证码发送成功后，获取验证码按钮变为未激活状态，并且倒计时
                getCheckButton.setEnabled(false);
                // The button stays disabled while timeCount counts down from 60, and the label is
                // rebuilt from timeCount on each tick.
                timeCount = 60;
                getCheckButton.setText("(" + timeCount + ")" + "重新获取");
                final Timer timer = new Timer();
                // The timer fires immediately and then every TIME_GAP ms. The first tick runs with
                // no delay, so the label drops from 60 to 59 at once. The timer (and its thread) is
                // cancelled once timeCount reaches 0, and the button is then enabled again.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                timeCount--;
                                if (timeCount > 0) {
                                    getCheckButton.setText("(" + timeCount + ")" + "重新获取");
                                } else {
                                    getCheckButton.setText(getString(R.string.get_checknum));
                                    getCheckButton.setEnabled(true);
                                    timer.cancel();
                                }
                            }
                        });

                    }
                }, 0, TIME_GAP);
            }

            @Override
            public void onError(Object error, int statusCode) {
                Log.e(TAG,"-----getforgetPswCheckNum error = "+error+"----出错原因："+error.toString()+"---出错代号："+statusCode);
                // Shown in the same text view that otherwise holds the masked number, so that one
                // view reports either outcome.
                sendCheckResultText.setText("验证码发送失败，请确认是否超出获取限制(1/分钟,2/半小时,5/天)");
                resetGetCheckBtn();
            }
        });
    }

    private void resetGetCheckBtn() {
        timeCount = 0;
    }
    /**
     * 点击确认重置密码
     */
    private void clickEnter() {
        if (!myApplication.isNetworkConnected()) {
            ToastUtils.show(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG);
            return;
        }
        // 获取输入框的值
        account = accountEditText.getText().toString();
        newPsw = newPswEditText.getText().toString();
        rePsw = rePswEditText.getText().toString();
        checkNum = checkEditText.getText().toString();

        // All four fields must be non-empty before any length or match check runs.
        if(StringUtils.isEmpty(account) || StringUtils.isEmpty(newPsw) || StringUtils.isEmpty(rePsw) ||StringUtils .isEmpty( checkNum)){
            ToastUtils.show(this, getString(R.string.forget_msg_null), Toast.LENGTH_LONG);
            return;
        }
        // Both entries must lie within PSW_MIN_LENGTH to PSW_MAX_LENGTH inclusive. Length is
        // checked before equality, so a matching pair that is too short still gets the length
        // message.
        if(newPsw.length()<Constant.PSW_MIN_LENGTH || rePsw.length()<Constant.PSW_MIN_LENGTH || newPsw.length()>Constant.PSW_MAX_LENGTH || rePsw.length()>Constant.PSW_MAX_LENGTH){
            ToastUtils.show(this, getString(R.string.forget_psw_not_length), Toast.LENGTH_LONG);
            return;
        }
        if(!newPsw.equals(rePsw)){
            ToastUtils.show(this, getString(R.string.forget_newpsw_isnot_repsw), Toast.LENGTH_LONG);
            return;
        }
        // The non-cancelable dialog stays up during the request. A non-null remindDialog marks a
        // request in flight, which onBackPressed and onError rely on, and the dismiss listener
        // clears it.
        remindDialog = new RemindDialog(ForgetPsw.this, R.layout.dialog_remind, R.style.mdialog,R.string.forget_reset_psw,Constant.FORGET_PSW_DIALOG);
        remindDialog.setCancelable(false);
        remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                remindDialog = null;
            }
        });
        remindDialog.show();
        BabyApi.getInstance(ForgetPsw.this).resetPsw(account, newPsw, checkNum, new SimpleAPIListener() {

            @Override
            public void onError(Object error, int statusCode) {
                Log.e(TAG,"-----resetPsw error = "+error+"----出错原因："+error.toString()+"---出错代号："+statusCode);
                String errorMsg = "";
                // 400 and 404 get fixed messages; any other status shows the error's own text.
                if(statusCode == 400){
                    errorMsg = "参数信息不完整，重置密码失败";
                }else if(statusCode == 404){
                    errorMsg = "用户名不存在，重置密码失败";
                }else{
                    errorMsg = error.toString();
                }
                // The toast is shown only if the dialog still exists, and it is shown together
                // with dismissing the dialog.
                if (remindDialog != null) {
                    remindDialog.dismiss();
                    ToastUtils.show(ForgetPsw.this, errorMsg, Toast.LENGTH_LONG);
                }
            }
            @Override
            public void onResult(Object response) {
                // Reports a resetPswSuc key-value event through StatService. It then passes the
                // success string to the dialog's dismissDialogToastMsg and returns to login with
                // the account the screen started with.
                Properties prop = new Properties();
                prop.setProperty("resetPswSuc", "resetPswSuc");
                StatService.trackCustomKVEvent(ForgetPsw.this, "resetPswSuc", prop);
                remindDialog.dismissDialogToastMsg(ForgetPsw.this,R.string.forget_reset_suc);
                backToLastScene();
            }
        });
    }

    private void backToLastScene() {
    	// Opens the login scene with oldAccount and LOGINSCENE_WAY1, then finishes this activity.
    	// The transition call comes after finish so that it applies to this exit.
    	UIHelper.showLoginScene(ForgetPsw.this,oldAccount,Constant.LOGINSCENE_WAY1);
        finish();
        overridePendingTransition(R.anim.push_upscale_in, R.anim.push_down_out);
    }

    @Override
    public void onClick(View v) {
        // judgeCanAction from the base activity gates all three buttons; when it returns false the
        // click is dropped.
        if (!judgeCanAction()) {
            return;
        }
        switch (v.getId()) {
            case R.id.returnBtn:
                backToLastScene();
                break;
            case R.id.enter:
                clickEnter();
                break;
            case R.id.getchecknum:
                clickGetCheck();
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach here. A down press on the background hides the
        // keyboard, and the event is always reported as consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                UIHelper.hideInputMethod(this);
                break;
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        // Back is ignored while a reset request's dialog is showing; otherwise it leaves the same
        // way the return button does.
        if (remindDialog == null) {
            backToLastScene();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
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
}
