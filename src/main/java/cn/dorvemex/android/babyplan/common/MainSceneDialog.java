/*
 * A full-width dialog that slides up from the bottom and offers an exit-app button and a cancel
 * button. The five-argument constructor sets MyApplication.forbidScroll and the dismiss listener
 * clears it, so the flag stays set if the dialog is built but never dismissed. Choosing exit opens
 * a WarnDialog with WARN_EXIT_APP_DIALOG and the stored position, then closes this dialog; the
 * menu key also closes it.
 */
package cn.dorvemex.android.babyplan.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;

public class MainSceneDialog extends Dialog implements View.OnClickListener {
    private int position;
    private static final String TAG = "lqn-MainSceneDialog";
    /**
     * Set only by the five-argument constructor. The other constructors leave it null and never
     * load the layout, so their dialogs have no buttons wired.
     */
    private Context context;

    public MainSceneDialog(Context context, boolean cancelable,
                           OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public MainSceneDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public MainSceneDialog(Context context) {
        super(context);
    }

    public MainSceneDialog(Context context, int viewId, int themeResId, int flag, int position) {
        super(context, themeResId);
        MyApplication.forbidScroll = true;
        setContentView(viewId);
        this.context = context;
        this.position = position;

        Window w = getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.setWindowAnimations(R.style.dialog_up_slide_style);
        setCanceledOnTouchOutside(true);
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                MyApplication.forbidScroll = false;
            }
        });
        // FILL_PARENT makes the window span the screen width, and the height follows the content.
        WindowManager.LayoutParams params = w.getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(params);

        init(flag);
    }

    private void init(int flag) {
        // The layout passed in must contain exitapp_id and cancel_id, because the findViewById
        // results are used without a null check.
        findViewById(R.id.exitapp_id).setOnClickListener(this);
        findViewById(R.id.cancel_id).setOnClickListener(this);
        switch (flag) {
            case Constant.MAIN_REPORT_DIALOG:
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exitapp_id:

                // The warning is shown before this dialog closes, and the dismiss listener then
                // clears forbidScroll while the warning is still on screen.
                WarnDialog warnDialog = new WarnDialog(context, R.layout.dialog_warn, R.style.mdialog, Constant.WARN_EXIT_APP_DIALOG, position, null);
                warnDialog.show();
                dismiss();
                break;

            case R.id.cancel_id:
                dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Releasing the menu key dismisses the dialog and consumes the event; every other key, back
     * included, keeps the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean res = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                dismiss();
                res = true;
                break;
            default:
                res = super.onKeyUp(keyCode, event);
                break;
        }
        return res;
    }
}
