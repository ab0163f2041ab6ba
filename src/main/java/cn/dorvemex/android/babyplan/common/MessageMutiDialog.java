/*
 * Builds a full-width action sheet anchored to the bottom edge. A type code and a share flag
 * decide which buttons it shows, and each button tap goes to one of four callback slots. A
 * layout-taking constructor inflates the layout, sets the window's gravity, animation and size,
 * then calls init, which wires the listeners and switches buttons on or off. Later, onClick
 * dismisses the sheet and forwards the tap to the DialogCallback. The two constructors that take a
 * layout set the static MyApplication.forbidScroll flag to true, and only the dismiss listener
 * sets it back to false.
 */
package cn.dorvemex.android.babyplan.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;

public class MessageMutiDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "dev-MainSceneDialog";

    private Context context;
    private int position;
    private boolean isShowShare;

    /**
     * The three short constructors only forward to Dialog: they install no layout, never call init
     * and leave mDialogCallback null.
     */
    public MessageMutiDialog(Context context) {
        super(context);
    }

    public MessageMutiDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public MessageMutiDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * This constructor never assigns mDialogCallback, so onClick still dismisses but calls no
     * callback.
     */
    public MessageMutiDialog(Context context, int resLayout, int theme, Handler handler, int type,
                             int position, boolean isShowShare) {
        super(context, theme);
        // Raised at construction rather than when the dialog is shown; only the dismiss listener
        // below lowers it again.
        MyApplication.forbidScroll = true;// 初始化时，禁止滚动

        setContentView(resLayout);
        this.context = context;
        this.position = position;
        this.isShowShare = isShowShare;

        final Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_up_slide_style);
        // Touching outside cancels, and Dialog.cancel ends in dismiss, so the dismiss listener
        // also runs on this path and forbidScroll is cleared.
        setCanceledOnTouchOutside(true);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                MyApplication.forbidScroll = false;// 解除滚动
            }
        });

        // Applied after setContentView so the content spans the screen width and the height wraps
        // it; together with bottom gravity this gives a sheet along the bottom edge.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // init must come after setContentView, because its findViewById calls look up buttons in
        // that layout.
        init(type);
    }

    public MessageMutiDialog(Context context, int resLayout, int theme, int type, int position,
                             boolean isShowShare, DialogCallback dialogCallback) {
        super(context, theme);
        MyApplication.forbidScroll = true;// 初始化时，禁止滚动

        setContentView(resLayout);
        this.context = context;
        this.position = position;
        this.isShowShare = isShowShare;
        // This is the only place in this class that stores a callback; every branch in onClick
        // checks it for null.
        mDialogCallback = dialogCallback;

        final Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_up_slide_style);
        setCanceledOnTouchOutside(true);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                MyApplication.forbidScroll = false;// 解除滚动
            }
        });

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        init(type);
    }

    /**
     * Delete and cancel get this listener for every type, even in the cases that then hide delete.
     * Each case shows its extra buttons and wires them. A type matching no case keeps the layout's
     * default visibility, with only delete and cancel wired.
     */
    private void init(int type) {
        (findViewById(R.id.delete_id)).setOnClickListener(this);
        (findViewById(R.id.cancel_id)).setOnClickListener(this);
        switch (type) {
            case Constant.PIC_DETAIL_DIALOG:
                (findViewById(R.id.save_id)).setVisibility(View.VISIBLE);
                (findViewById(R.id.save_id)).setOnClickListener(this);
                break;
            // Like the detail case but with delete hidden, leaving save and cancel, plus share if
            // requested.
            case Constant.PIC_BIG_DIALOG:
                (findViewById(R.id.delete_id)).setVisibility(View.GONE);
                (findViewById(R.id.save_id)).setVisibility(View.VISIBLE);
                (findViewById(R.id.save_id)).setOnClickListener(this);
                break;
            case Constant.SOUND_DETAIL_DIALOG:
                (findViewById(R.id.save_id)).setVisibility(View.VISIBLE);
                (findViewById(R.id.save_id)).setOnClickListener(this);
                (findViewById(R.id.ringtone_id)).setVisibility(View.VISIBLE);
                (findViewById(R.id.ringtone_id)).setOnClickListener(this);
                break;
            // The shared clear_list_msg_id button takes delete's place and reports through the
            // same slot as delete.
            case Constant.ADD_FRIENDLIST_DIALOG: // 添加好友
                (findViewById(R.id.delete_id)).setVisibility(View.GONE);
                (findViewById(R.id.cancel_id)).setVisibility(View.VISIBLE);
                Button addFriendButton = (Button) findViewById(R.id.clear_list_msg_id);
                addFriendButton.setVisibility(View.VISIBLE);
                addFriendButton.setOnClickListener(this);
                addFriendButton.setText(R.string.clear_addfriend_tips);
                break;
            case Constant.REGARD_BABYLIST_DIALOG: // 取消孩子关注
                (findViewById(R.id.delete_id)).setVisibility(View.GONE);
                (findViewById(R.id.cancel_id)).setVisibility(View.VISIBLE);
                Button praiseButton = (Button) findViewById(R.id.clear_list_msg_id);
                praiseButton.setVisibility(View.VISIBLE);
                praiseButton.setOnClickListener(this);
                // Within this case type equals REGARD_BABYLIST_DIALOG, so the middle branch sets
                // the text.
                if (type == Constant.ADD_FRIENDLIST_DIALOG) {
                    praiseButton.setText(R.string.clear_addfriend_tips);
                } else if (type == Constant.REGARD_BABYLIST_DIALOG) {
                    praiseButton.setText(R.string.clear_regardbaby_tips);
                } else if (type == Constant.JOIN_ROOMLIST_DIALOG) {
                    praiseButton.setText(R.string.clear_joinroom_tips);
                }
                break;
            case Constant.JOIN_ROOMLIST_DIALOG: // 取消疯狂参与
                (findViewById(R.id.delete_id)).setVisibility(View.GONE);
                (findViewById(R.id.cancel_id)).setVisibility(View.VISIBLE);

                // 清空消息
                Button joinCrazyButton = (Button) findViewById(R.id.clear_list_msg_id);
                joinCrazyButton.setVisibility(View.VISIBLE);
                joinCrazyButton.setOnClickListener(this);
                // Within this case type equals JOIN_ROOMLIST_DIALOG, so the last branch picks the
                // join-room text.
                if (type == Constant.ADD_FRIENDLIST_DIALOG) {
                    joinCrazyButton.setText(R.string.clear_addfriend_tips);
                } else if (type == Constant.REGARD_BABYLIST_DIALOG) {
                    joinCrazyButton.setText(R.string.clear_regardbaby_tips);
                } else if (type == Constant.JOIN_ROOMLIST_DIALOG) {
                    joinCrazyButton.setText(R.string.clear_joinroom_tips);
                }
                break;
            case Constant.ACTION_SCENE_DIALOG:
                (findViewById(R.id.delete_id)).setVisibility(View.GONE);
                (findViewById(R.id.refresh_id)).setVisibility(View.VISIBLE);
                (findViewById(R.id.refresh_id)).setOnClickListener(this);
                break;
            case Constant.EDIT_THUMB_DIALOG:
                (findViewById(R.id.delete_id)).setVisibility(View.GONE);
                (findViewById(R.id.takephoto_id)).setVisibility(View.VISIBLE);
                (findViewById(R.id.takephoto_id)).setOnClickListener(this);
                (findViewById(R.id.chosephoto_id)).setVisibility(View.VISIBLE);
                (findViewById(R.id.chosephoto_id)).setOnClickListener(this);
                break;
            default:
                break;
        }

        // Runs after the type switch, so the flag can add or hide share for any type, including
        // types that fell to default.
        if (isShowShare) {
            (findViewById(R.id.share_id)).setVisibility(View.VISIBLE);
            (findViewById(R.id.share_id)).setOnClickListener(this);
        } else {
            (findViewById(R.id.share_id)).setVisibility(View.GONE);
        }
    }

    /**
     * Each branch dismisses before calling back, so the scroll lock is already released when the
     * callback runs. Refresh and ringtone both map to item4, take-photo and the action button of
     * types 19, 36 and 37 (shown in delete's place) share item1 with delete, and choose-photo
     * shares item2 with save.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_id:// 删除
            case R.id.clear_list_msg_id:
                dismiss();
                if (mDialogCallback != null) {
                    mDialogCallback.item1();
                }
                break;
            case R.id.save_id:// 保存
                dismiss();

                if (mDialogCallback != null) {
                    mDialogCallback.item2();
                }
                break;
            case R.id.refresh_id:
                dismiss();
                if (mDialogCallback != null) {
                    mDialogCallback.item4();
                }
                break;
            case R.id.share_id:// 分享
                dismiss();

                if (mDialogCallback != null) {
                    mDialogCallback.item3();
                }
                break;
            case R.id.ringtone_id:// 设置铃声
                dismiss();

                if (mDialogCallback != null) {
                    mDialogCallback.item4();
                }
                break;
            case R.id.takephoto_id:
                dismiss();
                if (mDialogCallback != null) {
                    mDialogCallback.item1();
                }
                break;
            case R.id.chosephoto_id:
                dismiss();
                if (mDialogCallback != null) {
                    mDialogCallback.item2();
                }
                break;
            // Cancel lands here and only dismisses; no callback fires for it.
            default:
                dismiss();
                break;
        }

    }

    /**
     * Menu closes the dialog and consumes the key. Every other key, back included, goes to
     * Dialog's default handling, which cancels a cancelable dialog on back and so also clears
     * forbidScroll.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                dismiss();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Package-visible. Within this class it is assigned only by the constructor that takes a
     * DialogCallback, and it stays null otherwise.
     */
    DialogCallback mDialogCallback;

    /**
     * No argument tells the implementer which button was pressed, so the meaning of item1, item2
     * and item4 depends on the type the dialog was built with; item3 comes only from share.
     */
    public interface DialogCallback {

        public void item1();

        public void item2();

        public void item3();

        public void item4();
    }

}
