package cn.dorvemex.android.babyplan.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.ui.fragmnet.SettingFragment;

/**
 * Asks before an action that cannot be undone; type is a Constant.WARN_* value. Confirming runs the
 * action (exit the app, clear the cache, clear the chat history) and, when a handler is given,
 * tells it with a message whose what is the type and arg1 the position.
 */
public class WarnDialog extends Dialog implements View.OnClickListener {
    private final Context context;
    private final int type, position;
    private final Handler handler;

    public WarnDialog(Context context, int layout, int theme, int type, int position, Handler handler) {
        super(context, theme);
        setContentView(layout);
        this.context = context;
        this.type = type;
        this.position = position;
        this.handler = handler;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setWindowAnimations(R.style.warn_dialog_anim);
        TextView content = (TextView) findViewById(R.id.warn_content);
        if (type == Constant.WARN_EXIT_APP_DIALOG) {
            content.setText(R.string.warn_exit_app);
        } else if (type == Constant.WARN_CLEAN_CACHE) {
            content.setText(R.string.warn_clean_cache);
        } else if (type == Constant.WARN_CLEAN_CHATRECORD) {
            content.setText(R.string.warn_clean_chat);
        }
        findViewById(R.id.warn_confirm).setOnClickListener(this);
        findViewById(R.id.warn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() != R.id.warn_confirm) {
            return;
        }
        if (type == Constant.WARN_EXIT_APP_DIALOG) {
            ((Activity) context).finish();
        } else if (type == Constant.WARN_CLEAN_CACHE) {
            SettingFragment.cleanCache(context);
        } else if (type == Constant.WARN_CLEAN_CHATRECORD) {
            SettingFragment.cleanChatHistory(context);
        }
        if (handler != null) {
            handler.obtainMessage(type, position, 0).sendToTarget();
        }
    }
}
