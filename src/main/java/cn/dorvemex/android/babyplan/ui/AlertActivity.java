/*
 * Shows a title-less alert window with the forced-logout message and one confirm button, which
 * calls MyApplication.backToLoginScene. The two-button row is hidden and the back key is ignored,
 * so the confirm button is the only way out. Window flags let touches outside the window pass to
 * whatever lies behind it.
 */
package cn.dorvemex.android.babyplan.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;

public class AlertActivity extends BActivity implements View.OnClickListener {

    public Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {


        // Window features must be requested before content is added, so this comes ahead of
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        context = this;

        // Without this flag the window would take every touch, including those outside its bounds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // Asks the system to deliver an ACTION_OUTSIDE event when a touch lands outside this
        // window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);


        setContentView(R.layout.activity_alert);


        TextView dialogContent = (TextView) findViewById(R.id.dialog_alert_content_text);
        LinearLayout btnLayout = (LinearLayout) findViewById(R.id.dialog_alert_btn_layout);
        Button confirmBtn = (Button) findViewById(R.id.dialog_alert_confirm_btn);
        Button cancelBtn = (Button) findViewById(R.id.dialog_alert_cancel_btn);
        Button confirmBtn1 = (Button) findViewById(R.id.dialog_alert_confirm_btn_1);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        confirmBtn1.setOnClickListener(this);
        dialogContent.setText(getString(R.string.logout_be_forced1));
        confirmBtn1.setText("确定");
        confirmBtn1.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the hidden row's space in the layout, where GONE would collapse it.
        btnLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Empty body so the back key cannot dismiss the alert.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        // Only the single confirm button has a case; the other two buttons sit in the hidden row.
        switch (v.getId()) {
            case R.id.dialog_alert_confirm_btn_1:
                MyApplication.backToLoginScene(context);
                break;
        }
    }


}
