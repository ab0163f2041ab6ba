/*
 * Shows the account settings screen as a RecyclerView list and turns taps on its rows into calls
 * on the host activity or into background maintenance jobs. Rows come from
 * SettingConstant.getSettingItems, and each item's viewType is a layout resource that both the
 * adapter and the click handler switch on. The host must implement OnFragmentInteractionListener,
 * which onAttach enforces. While the fragment is started, a local broadcast receiver redraws the
 * list when profile or followed-baby broadcasts arrive. The static cleanCache and cleanChatHistory
 * methods show a non-cancelable dialog, do their work on a new thread, then dismiss it on the UI
 * thread.
 */
package cn.dorvemex.android.babyplan.ui.fragmnet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.CheckUpdate;
import cn.dorvemex.android.babyplan.Util.FileUtils;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.command.CommandManagerV2;
import cn.dorvemex.android.babyplan.common.AlertDialog;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.ui.settings.ViewHolder.SettingFooterViewHolder;
import cn.dorvemex.android.babyplan.ui.settings.ViewHolder.SettingHeaderViewHolder;
import cn.dorvemex.android.babyplan.ui.settings.ViewHolder.SettingNormalViewHolder;
import cn.dorvemex.android.babyplan.ui.settings.ViewHolder.SettingSeparatorViewHolder;
import cn.dorvemex.android.babyplan.ui.settings.ViewHolder.SettingViewHolder;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralatro.lee.AppUpdate.CheckImpl;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import java.io.File;
import java.util.List;

/**
 * Acts as the listener for every row view holder and for the footer's logout button; both reach
 * back into this fragment through SettingFragment.this, which the adapter passes in.
 */
public class SettingFragment extends BaseFragment implements SettingViewHolder.SettingViewHolderListener, SettingFooterViewHolder.FooterViewHolderListener {

    private static final String TAG = SettingFragment.class.getSimpleName();

    /**
     * Set in onAttach and used for inflation, dialogs, toasts and broadcasts; it is the host
     * activity, so it is also what the static cleaners cast to Activity.
     */
    private Context context;

    /**
     * Host callbacks; cleared in onDetach, so click handlers assume the fragment is still
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * A new instance is built on every onStart and unregistered in onStop, so at most one is
     * registered while the fragment is visible.
     */
    private BroadcastReceiver mReceiver;

    private RecyclerView recyclerView;
    private SettingAdapter adapter;

    /**
     * Shared by the adapter and onViewHolderClick, so an adapter position indexes straight into
     * this list.
     */
    private List<SettingConstant.SettingItem> settingItems;

    /**
     * Bound to the main looper so update-check callbacks can be moved onto the UI thread before
     * showing a toast.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SettingFragment() {
    }

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.setting_list);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);


        // Loads the rows before the adapter is attached, because getItemCount reads this list as
        // soon as the RecyclerView asks for a layout.
        settingItems = SettingConstant.getSettingItems(context);
        adapter = new SettingAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);





    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Fails fast at attach time, so later calls through mListener need no cast or type check.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both actions lead to the same redraw; the receiver only notifies the adapter and does
        // not reload settingItems itself.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.dralatro.Q.babyplan.ACTION_REFRESH_PERSONAL");
        intentFilter.addAction("action_regard_changed");
        this.mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("cn.dralatro.Q.babyplan.ACTION_REFRESH_PERSONAL")) {
                    adapter.notifyDataSetChanged();
                }else if(intent.getAction().equals("action_regard_changed")){
                    Log.d(TAG,"regard baby changed");
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // Local broadcasts stay inside this app's process; the matching unregister is in onStop.
        LocalBroadcastManager.getInstance(context).registerReceiver(this.mReceiver, intentFilter);

        // Rebuilds the rows each time the fragment becomes visible, so changes made on other
        // screens show up on return; the adapter already exists because onViewCreated runs before
        // onStart.
        settingItems = SettingConstant.getSettingItems(context);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; each start/stop cycle adds and removes exactly
        // one receiver.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /** Also run by common.WarnDialog, the other version's settings confirm. */
    public static void cleanCache(final Context context) {
        // The dialog is shown as non-cancelable so the user cannot leave it while files are being
        // deleted.
        final RemindDialog cleanDialog = new RemindDialog(context, R.layout.dialog_remind, R.style.mdialog, R.string.cleaning_cache, Constant.DIALOG_CANNOT_DISMISS);
        cleanDialog.setCancelable(false);
        cleanDialog.show();
        // The file work runs off the UI thread; context must be an Activity, because the result is
        // posted back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Deletes both cache trees first and then recreates the empty directories, so code
                // that writes into the cache paths later still finds them.
                FileUtils.deleteTarget(PathUtils.getCachePath());
                FileUtils.deleteTarget(PathUtils.getChatImageCachePath());
                FileUtils.createPath(PathUtils.getCacheCommonPath());
                FileUtils.createPath(PathUtils.getCachePath() + File.separator + "imgCache" + File.separator);
                FileUtils.createPath(PathUtils.getChatImageCachePath());

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissal and the success toast have to run on the UI thread, which is
                        // why they are wrapped in runOnUiThread.
                        cleanDialog.dismiss();
                        ToastUtils.show(context, context.getString(R.string.cleancache_suc), Toast.LENGTH_LONG);
                    }
                });
            }
        }).start();



    }

    /**
     * Follows the same dialog, worker thread and UI callback pattern as cleanCache, but clears
     * chat conversations instead of files.
     */
    public static void cleanChatHistory(final Context context) {
        final RemindDialog cleanChatDialog = new RemindDialog(context, R.layout.dialog_remind, R.style.mdialog, R.string.cleaning_chatrecord, Constant.DIALOG_CANNOT_DISMISS);
        cleanChatDialog.setCancelable(false);
        cleanChatDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteAllConversation();
                // Sent after deleteAllConversation returns so conversation lists elsewhere can
                // refresh; the deleteLocalMessage callbacks may not have fired yet at that point.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_conversation_changed"));

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cleanChatDialog.dismiss();
                        ToastUtils.show(context, context.getString(R.string.cleanchatrecord_suc), Toast.LENGTH_LONG);
                    }
                });

            }
        }).start();
    }

    /**
     * Goes through every conversation that TIMManager returns; a null or empty list does nothing.
     */
    private static void deleteAllConversation() {
        List<TIMConversation> conversations = TIMManager.getInstance().getConversionList();
        if (conversations != null && conversations.size() > 0) {
            for (TIMConversation conversation : conversations) {
                // Marks the conversation read before any messages are removed.
                conversation.setReadMessage();
                // Requests the latest messages with a count of 1 and removes each one returned,
                // before asking for the local history to be deleted.
                List<TIMMessage> messages = conversation.getLastMsgs(1L);
                if (messages != null && messages.size() > 0) {
                    for (TIMMessage m : messages) {
                        m.remove();
                    }
                }

                // The deletion result only reaches the log, through this callback; the success
                // toast in cleanChatHistory does not wait for it.
                conversation.deleteLocalMessage(new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.e(TAG, "delete local message error with code=" + code + ", msg=" + desc);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "delete local message success");
                    }
                });
            }
        }
    }

    @Override
    public void onClickLogoutBtn() {
        // Releases the command manager before handing logout to the host activity.
        CommandManagerV2.getInstance(context).release();
        mListener.onClickLogout();
    }

    @Override
    public void onViewHolderClick(int position) {
        // Relies on position matching settingItems, because the adapter built each row from the
        // same list.
        SettingConstant.SettingItem item = settingItems.get(position);
        // Only header rows and normal rows respond here; footer logout goes through
        // onClickLogoutBtn, and separator rows or any other view type do nothing.
        switch (item.viewType) {
            case R.layout.item_setting_header: {
                mListener.onClickUserInfoItem();
            }
            break;
            case R.layout.item_setting: {
                SettingConstant.NormalSettingItem normalSettingItem = (SettingConstant.NormalSettingItem) item;
                // The icon resource is what tells normal rows apart, so two rows with the same
                // icon would trigger the same action.
                switch (normalSettingItem.iconRes) {
                    case R.drawable.icon_setting_following_baby:
                        mListener.onClickFollowingBabiesItem();
                        break;
                    case R.drawable.icon_setting_notification:
                        mListener.onClickNotificationItem();
                        break;
                    case R.drawable.icon_setting_clean_cache: {

                        // Asks for confirmation before clearing the cache; the static cleanCache
                        // runs only when the listener reports button id 1.
                        AlertDialog alertDialog = new AlertDialog(context, "确定要清除宝贝计划的缓存数据吗？",
                                "确定", "取消", new AlertDialog.AlertDialogListener() {

                            @Override
                            public void onClickButton(AlertDialog dialog, int buttonId) {
                                // Any other button id just closes the dialog and takes no action.
                                if(buttonId==1) {
                                    cleanCache(context);
                                }
                            }
                        });

                        alertDialog.show();

                    }
                    break;
                    case R.drawable.icon_setting_clean_chat_history: {

                        // Same confirmation flow as the cache row, but it leads to
                        // cleanChatHistory.
                        AlertDialog alertDialog = new AlertDialog(context, "确定要删除所有聊天记录吗？",
                                "确定", "取消", new AlertDialog.AlertDialogListener() {

                            @Override
                            public void onClickButton(AlertDialog dialog, int buttonId) {
                                if(buttonId==1) {
                                    cleanChatHistory(context);
                                }
                            }
                        });

                        alertDialog.show();


                    }
                    break;
                    case R.drawable.icon_setting_help:
                        mListener.onClickHelpItem();
                        break;
                    case R.drawable.icon_setting_modify_psw:
                        mListener.onClickModifyPswItem();
                        break;
                    case R.drawable.icon_setting_version_update:{
                        // The toast gives immediate feedback, since the check finishes later
                        // through the listener.
                        ToastUtils.show(context,"正在检查更新",Toast.LENGTH_SHORT);
                        CheckUpdate.checkVersion(context, true, new CheckImpl.OnCheckListener() {
                            @Override
                            public void onCheckFinish(final int flag) {
                                // Posted to the main-looper handler so the toast shows on the UI
                                // thread whatever thread onCheckFinish runs on.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the up-to-date result produces a toast here; every
                                        // other flag value leaves this callback with no visible
                                        // effect.
                                        if (flag == CheckImpl.CHECK_ISLASTEST) {
                                            ToastUtils.show(context, "已经是最新版本啦~", Toast.LENGTH_SHORT);
                                        }
                                    }
                                });
                            }
                        });
                    }
                    break;

                    default:
                        break;
                }
            }
            break;
        }
    }



    public interface OnFragmentInteractionListener {
        void onClickUserInfoItem();

        void onClickFollowingBabiesItem();

        void onClickNotificationItem();

        void onClickHelpItem();

        void onClickModifyPswItem();

        void onClickLogout();
    }

    /**
     * An inner class, so it reads the fragment's settingItems directly instead of holding its own
     * copy.
     */
    private class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        private Context context;

        SettingAdapter(Context context) {
            this.context = context;
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SettingViewHolder viewHolder = null;
            // viewType is the layout resource returned by getItemViewType, so it is inflated
            // directly and matched to its holder class; all four holders get the fragment as their
            // click listener.
            switch (viewType) {
                case R.layout.item_setting_header:
                    viewHolder = new SettingHeaderViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false), SettingFragment.this);
                    break;
                case R.layout.item_setting:
                    viewHolder = new SettingNormalViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false), SettingFragment.this);
                    break;
                case R.layout.item_setting_footer:
                    viewHolder = new SettingFooterViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false), SettingFragment.this);
                    break;
                case R.layout.item_setting_separator:
                    viewHolder = new SettingSeparatorViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false), SettingFragment.this);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            // Header and normal rows are filled in here; footer and separator holders get no data,
            // since only these two cases exist.
            SettingConstant.SettingItem item = settingItems.get(position);
            switch (item.viewType) {
                case R.layout.item_setting_header:
                    SettingHeaderViewHolder headerViewHolder = (SettingHeaderViewHolder) holder;
                    SettingConstant.HeaderSettingItem headerItem = (SettingConstant.HeaderSettingItem) item;
                    headerViewHolder.nicknameTextView.setText(headerItem.nickname);
                    // The account label is built by concatenating the account with a fixed prefix
                    // string.
                    headerViewHolder.accountTextView.setText("帐号：" + headerItem.account);
                    ImageLoader.getInstance().displayImage(headerItem.avatar, headerViewHolder.avatarImageView, MyApplication.getInstance().avatarOptions);
                    break;
                case R.layout.item_setting: {
                    SettingNormalViewHolder normalViewHolder = (SettingNormalViewHolder) holder;
                    SettingConstant.NormalSettingItem normalSettingItem = (SettingConstant.NormalSettingItem) item;
                    normalViewHolder.iconImageView.setImageResource(normalSettingItem.iconRes);
                    normalViewHolder.titleTextView.setText(normalSettingItem.title);
                    // The detail avatar is optional: when it is present the extra image is shown
                    // and loaded, and when it is null the view is hidden with GONE.
                    if (normalSettingItem.detailAvatar != null) {
                        normalViewHolder.detailIconImageView.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(normalSettingItem.detailAvatar, normalViewHolder.detailIconImageView, MyApplication.getInstance().avatarOptions);
                    } else {
                        normalViewHolder.detailIconImageView.setVisibility(View.GONE);
                    }
                    // INVISIBLE keeps the space of the arrow and separator when they are off, so
                    // row widths and heights stay the same across rows.
                    normalViewHolder.arrowImageView.setVisibility(normalSettingItem.showArrow ? View.VISIBLE : View.INVISIBLE);
                    normalViewHolder.separator.setVisibility(normalSettingItem.showSeparator ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            }

        }

        @Override
        public int getItemCount() {
            // Reads the current list, so after onStart swaps in a new list, notifyDataSetChanged
            // makes the new size take effect.
            return settingItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the layout id as the view type is what lets onCreateViewHolder inflate it
            // without a lookup table.
            return settingItems.get(position).viewType;
        }
    }

}
