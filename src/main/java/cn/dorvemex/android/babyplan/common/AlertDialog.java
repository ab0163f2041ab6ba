/*
 * Shows a centered message dialog on a transparent background with either a confirm/cancel pair or
 * a single confirm button. The constructor picks the arrangement from which labels are empty.
 * Every button click reports to the listener and then dismisses the dialog, with 0 meaning cancel
 * and 1 meaning either confirm button.
 */
package cn.dorvemex.android.babyplan.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.StringUtils;

public class AlertDialog extends Dialog implements View.OnClickListener {

    private AlertDialogListener mListener;

    /**
     * Sets no layout and no listener; only the five-argument constructor wires the buttons.
     */
    public AlertDialog(Context context) {
        super(context);
    }

    public AlertDialog(Context context, String content, String confirmbtn, String cancelbtn,
                       AlertDialogListener listener) {
        super(context, R.style.mdialog);
        setContentView(R.layout.dialog_alert);
        TextView contenttext = (TextView) findViewById(R.id.dialog_alert_content_text);
        LinearLayout btnlayout = (LinearLayout) findViewById(R.id.dialog_alert_btn_layout);
        Button confirmbutton = (Button) findViewById(R.id.dialog_alert_confirm_btn);
        Button cancelbutton = (Button) findViewById(R.id.dialog_alert_cancel_btn);
        Button confirmbutton1 = (Button) findViewById(R.id.dialog_alert_confirm_btn_1);
        confirmbutton.setOnClickListener(this);
        cancelbutton.setOnClickListener(this);
        confirmbutton1.setOnClickListener(this);
        contenttext.setText(content);
        // The cancel label is tested first, so when both labels are empty the single confirm
        // button still shows, with empty text. An empty confirm label alone hides both the button
        // row and the single button, leaving only the message.
        if (StringUtils.isEmpty(cancelbtn)) {
            // INVISIBLE rather than GONE keeps the row's space in the layout.
            btnlayout.setVisibility(View.INVISIBLE);
            confirmbutton1.setVisibility(View.VISIBLE);
            confirmbutton1.setText(confirmbtn);
        } else if (StringUtils.isEmpty(confirmbtn)) {
            btnlayout.setVisibility(View.INVISIBLE);
            confirmbutton1.setVisibility(View.GONE);
        } else {
            btnlayout.setVisibility(View.VISIBLE);
            confirmbutton1.setVisibility(View.INVISIBLE);
            confirmbutton.setText(confirmbtn);
            cancelbutton.setText(cancelbtn);
        }
        Window w = getWindow();
        if (w != null) {
            w.setGravity(Gravity.CENTER);
            w.setWindowAnimations(R.style.warn_dialog_anim);
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mListener = listener;
    }

    /**
     * The listener runs before dismiss, so it still sees the dialog open; with a null listener the
     * click just closes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_alert_cancel_btn:
                if (mListener != null) {
                    mListener.onClickButton(AlertDialog.this, 0);
                }
                dismiss();
                break;
            case R.id.dialog_alert_confirm_btn:
                if (mListener != null) {
                    mListener.onClickButton(AlertDialog.this, 1);
                }
                dismiss();
                break;
            case R.id.dialog_alert_confirm_btn_1:
                if (mListener != null) {
                    mListener.onClickButton(AlertDialog.this, 1);
                }
                dismiss();
                break;

            default:
                break;
        }

    }

    /**
     * which is 0 for cancel and 1 for confirm, whichever confirm button was used.
     */
    public interface AlertDialogListener {
        void onClickButton(AlertDialog dialog, int which);
    }

}
