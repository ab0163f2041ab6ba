/*
 * Runs the registration screen. It collects an account, a verification code and a password, and
 * hands them to two presenters, which report back through the view interfaces this activity
 * implements. The get-code button sends the account to the verify-code presenter, whose countdown
 * callbacks lock and relabel that button. The register button sends all three fields to the
 * register presenter. Each request opens a loading dialog that both of its callbacks close.
 * Presenters are bound to this view in init, and the screen closes with account and password as
 * its result once onRegisterSuccess fires.
 */
package cn.dorvemex.android.babyplan.ui.login.view;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.ui.common.callback.CommonCallback;
import cn.dorvemex.android.babyplan.ui.common.view.BaseActivity;
import cn.dorvemex.android.babyplan.ui.login.presenter.RegisterPresenter;
import cn.dorvemex.android.babyplan.ui.login.presenter.VerifyCodePresenter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements IRegisterView, IVerifyCodeView {

    /**
     * Extra keys under which onRegisterSuccess puts the account and password into the result
     * Intent for the starting activity.
     */
    public static final String ARG_ACCOUNT = "account";
    public static final String ARG_PASSWORD = "password";

    @ViewById(R.id.register_account_edit)
    protected EditText accountEditText;
    @ViewById(R.id.register_verify_code_edit)
    protected EditText verifyCodeEditText;
    @ViewById(R.id.register_get_verify_code_btn)
    protected Button getVerifyCodeBtn;
    @ViewById(R.id.register_psw_edit)
    protected EditText pswEditText;

    @Bean
    protected RegisterPresenter registerPresenter;
    @Bean
    protected VerifyCodePresenter verifyCodePresenter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each presenter is told whether this destroy comes from a configuration change, as
        // reported by isChangingConfigurations.
        registerPresenter.onDestroy(isChangingConfigurations());
        verifyCodePresenter.onDestroy(isChangingConfigurations());
    }

    @OptionsItem(android.R.id.home)
    protected void homeSelected() {
        finishActivity(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Click(R.id.register_get_verify_code_btn)
    protected void getVerifyCodeBtnClicked() {
        showLoadingDialog(context.getString(R.string.sending_verify_code));
        // The account is passed exactly as typed. Both callback branches must call
        // hideLoadingDialog, or the dialog shown above would stay open.
        verifyCodePresenter.getVerifyCode(accountEditText.getText().toString()
                , true, new CommonCallback() {
            @Override
            public void onFailure(String msg) {
                hideLoadingDialog();
                showToast(msg);
            }

            @Override
            public void onSuccess() {
                hideLoadingDialog();
                showToast(getString(R.string.send_verify_code_success));
            }
        });
    }

    @Click(R.id.register_btn)
    protected void registerBtnClicked() {
        showLoadingDialog(context.getString(R.string.registering));
        registerPresenter.register(accountEditText.getText().toString()
                , pswEditText.getText().toString()
                , verifyCodeEditText.getText().toString()
                , new CommonCallback() {
            @Override
            public void onFailure(String msg) {
                hideLoadingDialog();
                showToast(msg);
            }

            @Override
            public void onSuccess() {
                hideLoadingDialog();
                // This success path only shows a toast. Setting the result and closing the screen
                // are done in onRegisterSuccess.
                showToast(getString(R.string.register_success));
            }
        });
    }

    @Click(R.id.register_top_layout)
    protected void registerTopLayoutClicked() {
        UIHelper.hideInputMethod(this);
    }

    @CheckedChange(R.id.register_psw_checkbox)
    protected void pswCheckboxCheckedChange(boolean isChecked) {
        // When checked, the password shows as plain text; when unchecked, it is masked again. In
        // both branches the cursor is put back at the end, so typing continues after the existing
        // characters.
        if (isChecked) {
            pswEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pswEditText.setSelection(pswEditText.getText().length());
        } else {
            pswEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pswEditText.setSelection(pswEditText.getText().length());
        }
    }

    @Override
    protected void init() {
        super.init();

        // Both presenters receive this activity as their view here, before any button can trigger
        // a request that calls back into it.
        registerPresenter.setView(this);
        verifyCodePresenter.setView(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_register_activity);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onRegisterSuccess(String account, String password) {
        Intent data = new Intent();
        data.putExtra(ARG_ACCOUNT, account);
        data.putExtra(ARG_PASSWORD, password);
        // RESULT_OK plus the two extras lets the caller read the new credentials, keyed by
        // ARG_ACCOUNT and ARG_PASSWORD.
        setResult(RESULT_OK, data);
        finishActivity(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onCountDownBegan(long duration) {
        // The button stays disabled from the start of the countdown until onCountDownEnd, so no
        // second code request can be sent meanwhile. Its label shows the remaining value as a
        // plain number.
        getVerifyCodeBtn.setEnabled(false);
        getVerifyCodeBtn.setText(String.valueOf(duration));
        getVerifyCodeBtn.setBackgroundResource(R.drawable.btn_green_rect_disable);
    }

    @Override
    public void onCountDown(long remaining) {
        getVerifyCodeBtn.setText(String.valueOf(remaining));
    }

    @Override
    public void onCountDownEnd() {
        // Undoes everything onCountDownBegan did: the button is enabled again, its label restored
        // and its normal background set.
        getVerifyCodeBtn.setEnabled(true);
        getVerifyCodeBtn.setText(context.getString(R.string.get_verify_code));
        getVerifyCodeBtn.setBackgroundResource(R.drawable.btn_green_rect_sel);
    }

}
