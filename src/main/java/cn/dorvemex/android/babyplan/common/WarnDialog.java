package cn.dorvemex.android.babyplan.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import java.io.File;
import java.util.List;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.FileUtils;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;

/**
 * Asks before an action that cannot be undone; type is a Constant.WARN_* value. Confirming runs the
 * action (exit the app, clear the cache, clear the chat history) and, when a handler is given,
 * tells it with a message whose what is the type and arg1 the position.
 */
public class WarnDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "WarnDialog";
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
            cleanCache();
        } else if (type == Constant.WARN_CLEAN_CHATRECORD) {
            cleanChat();
        }
        if (handler != null) {
            handler.obtainMessage(type, position, 0).sendToTarget();
        }
    }

    private void cleanCache() {
        final RemindDialog cleanDialog = new RemindDialog(context, R.layout.dialog_remind, R.style.mdialog, R.string.cleaning_cache, -2);
        cleanDialog.setCancelable(false);
        cleanDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteTarget(PathUtils.getCachePath());
                FileUtils.deleteTarget(PathUtils.getChatImageCachePath());
                FileUtils.createPath(PathUtils.getCacheCommonPath());
                FileUtils.createPath(PathUtils.getCachePath() + File.separator + "imgCache" + File.separator);
                FileUtils.createPath(PathUtils.getChatImageCachePath());
                done(cleanDialog, R.string.cleancache_suc);
            }
        }).start();
    }

    private void cleanChat() {
        final RemindDialog cleanDialog = new RemindDialog(context, R.layout.dialog_remind, R.style.mdialog, R.string.cleaning_chatrecord, -2);
        cleanDialog.setCancelable(false);
        cleanDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<TIMConversation> conversations = TIMManager.getInstance().getConversionList();
                if (conversations != null) {
                    for (TIMConversation conversation : conversations) {
                        conversation.setReadMessage();
                        List<TIMMessage> messages = conversation.getLastMsgs(1L);
                        if (messages != null) {
                            for (TIMMessage m : messages) {
                                m.remove();
                            }
                        }
                        conversation.deleteLocalMessage(new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                Log.e(TAG, "delete local message error with code=" + i + ", msg=" + s);
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
                    }
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_conversation_changed"));
                done(cleanDialog, R.string.cleanchatrecord_suc);
            }
        }).start();
    }

    private void done(final RemindDialog dialog, final int message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                ToastUtils.show(context, context.getString(message), Toast.LENGTH_LONG);
            }
        });
    }
}
