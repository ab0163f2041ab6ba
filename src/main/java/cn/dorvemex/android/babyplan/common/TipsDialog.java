/*
 * Centered prompt dialog showing a message, an optional title and one or two buttons, chosen by an
 * integer type. It reports yes, no and back-key presses through DialogCallback. The constructor
 * stores the texts and the callback, sets gravity and animation, then init fills the views and
 * wires the buttons: type 0 gets yes only, type 1 gets yes and no, and type 2 gets content only.
 * Setters let callers replace the title, content and button texts afterwards. The dialog never
 * closes itself on back and leaves that to the callback.
 */
package cn.dorvemex.android.babyplan.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.StringUtils;

/**
 * 辅助dialog（一个或两个按钮的提示弹框）
 */
public class TipsDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "dev-" + TipsDialog.class.getSimpleName();

    // 上下文环境
    private Context context;
    // dialog类型
    private int type;

    // 提示文字 标题文字
    private String tips, tips2;

    public TipsDialog(Context context, int resLayout, int style, String tips, String tips1, int type, DialogCallback dialogCallback) {
        super(context, style);
        setContentView(resLayout);
        this.context = context;
        this.type = type;
        this.tips = tips;
        this.tips2 = tips1;
        mDialogCallback = dialogCallback;
        final Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.warn_dialog_anim);
        init(type);
    }

    private void init(int type) {
        if (type == 0) {  // 仅有一个按钮的提示信息
            final TextView contentView = (TextView) findViewById(R.id.content);
            final TextView titleView = (TextView) findViewById(R.id.title);
            // 增加点击事件
            findViewById(R.id.yes).setOnClickListener(this);
            contentView.setText(tips);
            // tips2 replaces the title only when it is non-empty; otherwise the title keeps
            // whatever text the layout holds.
            if (!StringUtils.isEmpty(tips2)) {
                titleView.setText(tips2);
            }
        } else if (type == 1) {  // 带二个按钮
            final TextView contentView = (TextView) findViewById(R.id.content);
            final TextView titleView = (TextView) findViewById(R.id.title);
            // 增加点击事件
            findViewById(R.id.yes).setOnClickListener(this);
            if ((findViewById(R.id.no)) != null) {    // 显示取消按钮
                (findViewById(R.id.no)).setVisibility(View.VISIBLE);
            }
            (findViewById(R.id.no)).setOnClickListener(this);
            contentView.setText(tips);
            if (!StringUtils.isEmpty(tips2)) {
                titleView.setText(tips2);
            }
        } else if (type == 2) {
            final TextView contentView = (TextView) findViewById(R.id.content);
            contentView.setText(tips);
        }
    }

    /**
     * An overload taking String, not an override of Dialog.setTitle(CharSequence). It writes into
     * the layout's title view, while a non-String CharSequence still goes to Dialog's window
     * title.
     */
    public void setTitle(String str) {
        final TextView contentView = (TextView) findViewById(R.id.title);
        contentView.setText(str);
    }

    @Override
    public void setTitle(int id) {
        final TextView contentView = (TextView) findViewById(R.id.title);
        contentView.setText(id);
    }

    public void setContent(String str) {
        final TextView contentView = (TextView) findViewById(R.id.content);
        contentView.setText(str);
    }

    public void setContent(int id) {
        final TextView contentView = (TextView) findViewById(R.id.content);
        contentView.setText(id);
    }

    /**
     * An empty string leaves that button's current text; for example, setBtnText("OK", "")
     * relabels only the yes button.
     */
    public void setBtnText(String str1, String str2) {
        if (!StringUtils.isEmpty(str1)) {
            ((Button) findViewById(R.id.yes)).setText(str1);
        }
        if (!StringUtils.isEmpty(str2)) {
            ((Button) findViewById(R.id.no)).setText(str2);
        }
    }

    public void setBtnText(int id1, int id2) {
        // A resource ID of 0 means keep the current text, so setBtnText(id, 0) changes only the
        // yes button.
        if (id1 != 0) {
            ((Button) findViewById(R.id.yes)).setText(id1);
        }
        if (id2 != 0) {
            ((Button) findViewById(R.id.no)).setText(id2);
        }
    }

    // 按钮点击事件
    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, so the dialog is still showing while confirm or cancel
        // executes. Dismiss is used for both buttons, so no Dialog cancel listener fires.
        switch (v.getId()) {
            case R.id.yes:
                if (mDialogCallback != null) {
                    mDialogCallback.confirm();
                }
                dismiss();
                break;
            case R.id.no:
                if (mDialogCallback != null) {
                    mDialogCallback.cancel();
                }
                dismiss();
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed: it is reported to the callback and true is returned, so
        // Dialog's default handling never closes the dialog. Without a callback, back does
        // nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mDialogCallback != null) {
                    mDialogCallback.back();
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Assigned only by the constructor here and may be null, which each use checks.
     */
    DialogCallback mDialogCallback;

    public interface DialogCallback {

        public void confirm();

        public void cancel();

        public void back();
    }

}
