/*
 * Centered status dialog that shows a message taken from a string resource. Its type code can
 * switch it to a success or failure look with the progress indicators hidden. The type also
 * decides what the back key does: three types dismiss, the logging-in type cancels, and every
 * other type ignores back. Two helpers show a long toast and dismiss in one call.
 */
package cn.dorvemex.android.babyplan.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.ToastUtils;

public class RemindDialog extends Dialog {

    private static final String TAG = "dev-RemindDialog";

    private Context context;
    private int type;

    public RemindDialog(Context context, int resLayout, int style, int content, int type) {
        super(context, style);
        setContentView(resLayout);
        TextView contentView = (TextView) findViewById(R.id.content);
        contentView.setText(content);
        this.type = type;

        final Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.warn_dialog_anim);
        init();
    }

    private void init() {
        // Only the success and failure types change visibility; any other type leaves the views as
        // the layout declares them.
        if (type == Constant.DEAL_SOMETHING_SUC) {  // 用于短暂的提示窗口提示
            (findViewById(R.id.progressbar)).setVisibility(View.INVISIBLE);
            (findViewById(R.id.progressbar1)).setVisibility(View.INVISIBLE);
            (findViewById(R.id.deal_something_suc)).setVisibility(View.VISIBLE);
        } else if (type == Constant.DEAL_SOMETHING_FAIL) {
            (findViewById(R.id.progressbar)).setVisibility(View.INVISIBLE);
            (findViewById(R.id.progressbar1)).setVisibility(View.INVISIBLE);
            (findViewById(R.id.deal_something_fail)).setVisibility(View.VISIBLE);
        }
    }

    public void setContent(String content) {
        TextView contentView = (TextView) findViewById(R.id.content);
        contentView.setText(content);
    }

    /**
     * The toast shows only while the dialog is still showing, so a dialog already closed elsewhere
     * produces no message; dismiss runs either way.
     */
    public void dismissDialogToastMsg(Context context, int resContent) {
        if (this.isShowing()) {
            ToastUtils.show(context, context.getString(resContent), Toast.LENGTH_LONG);
        }
        this.dismiss();
    }

    /**
     * Unlike the resource overload, this version toasts whether or not the dialog is showing.
     */
    public void dismissDialogToastMsg(Context context, String msg) {
        ToastUtils.show(context, msg, Toast.LENGTH_LONG);
        this.dismiss();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (type != Constant.FORBID_REPORT_DIALOG
                        && type != Constant.NOFORBID_REPORT_DIALOG && type != Constant.DIALOG_CAN_DISMISS) {

                    // Uses cancel rather than dismiss, so any cancel listener the caller set runs
                    // when the user backs out of logging in.
                    if (type == Constant.LOGIN_ING_DIALOG) {
                        cancel();
                    } else {
                        // 其他类型不做任何操作
                        return true;
                    }
                } else {
                    dismiss();
                }
                break;
            default:
                break;
        }

        // The dismiss and cancel cases still reach Dialog's default handling here. Returning true
        // earlier is what keeps every other type open on back.
        return super.onKeyUp(keyCode, event);
    }

}
