/*
 * Screen from which a parent sends a timed command, such as eating or sleeping, to the selected
 * baby's device and watches its countdown. onCreate reads the order index, the display name and
 * the command type from the intent, builds the layout, then asks the CommandManagerV2 singleton
 * whether a command is already running. The send button's tag holds the screen's state: START
 * shows the duration grid, and STOP shows the countdown and turns the next press into a cancel.
 * Results come back as CommandEvent posts on the event bus, which handleCommandEvent turns into
 * dialogs or state changes while the screen is started.
 */
package cn.dorvemex.android.babyplan.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.NetworkConnUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.adapter.OrderGridViewAdapter;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.command.CommandConstant;
import cn.dorvemex.android.babyplan.command.CommandEvent;
import cn.dorvemex.android.babyplan.command.CommandEventStatus;
import cn.dorvemex.android.babyplan.command.CommandManagerV2;
import cn.dorvemex.android.babyplan.command.RealTimeCommand;
import cn.dorvemex.android.babyplan.common.AlertDialog;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.common.TipsDialog;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.event.EventBus;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;

import com.squareup.otto.Subscribe;
import com.tencent.TIMMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:发送指令界面
 */
public class OrderSettingActivity extends BActivity implements View.OnClickListener {

    private static final String TAG = OrderSettingActivity.class.getSimpleName();

    /**
     * Indexed by orderPosition from the intent, so the position must be 0 to 12 or makeOrder
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] ORDER_NAMES = new String[]{"grooming", "eat", "sleep", "play",
            "toTheRestroom", "bathe", "doHousework", "drinkWater", "shutdown", "takeMedication",
            "doHomework", "goToSchool", "eatFuits"};

    // 指令发送的开始和结束
    public static final String INTENT_KEY_COMMAND_TYPE = "commandType";
    /**
     * Tag values on sendButton; makeOrder reads the current tag to set isStart, and startTimer and
     * stopTimer switch it.
     */
    private static final String TAG_SEND_BTN_START = "sendBtnStart";
    private static final String TAG_SEND_BTN_STOP = "sendBtnStop";
    /**
     * Selectable durations in seconds, from 5 minutes up to 3 hours; the adapter shows one cell
     * per entry and sendOrder receives the selected value.
     */
    private static final int[] DURATIONS = new int[]{300, 600, 900, 1800, 3600, 7200, 10800};
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shows the failure dialog through runOnUiThread, so it can be run from a thread other than
     * the UI thread.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFailOrderDialog();
                }
            });
        }
    };
    private RecyclerView orderDurationView;
    private OrderDurationAdapter adapter;
    private Context context;
    /**
     * Empty unless filled elsewhere; an empty list becomes an empty JSON array in makeOrder.
     */
    private List<String> repeatWeekday = new ArrayList<String>();
    private int orderPosition;
    private String orderName;
    private List<String> timePoints = new ArrayList<String>();
    private String msgType;
    private Button sendButton;
    private TextView countDownTextView;
    private TextView orderTimeTitle;
    private RemindDialog remindDialog;
    private AlertDialog alertDialog;
    private TipsDialog tipsDialog;
    /**
     * Checked before every dialog.show(), so no dialog is shown over an activity that is finishing
     * or gone.
     */
    private WeakReference<OrderSettingActivity> weakActivity;
    private String commandType;

    private static final int SECOND_PER_HOUR = 60 * 60;

    private static final int SECOND_PER_MINUTE = 60;

    private static final String MUMMY_REAL_TIME = "mummyRealTime";

    private boolean showToast = false;

    private void setCommandType(String commandType) {
        this.commandType = commandType;
    }

    private EventBus bus = EventBus.getInstance();

    @Override
    public void onCreate(final Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_order_setting);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("发送指令");

            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Read before setupView, which uses orderPosition for the icon index and orderName for the
        // title.
        orderPosition = getIntent().getIntExtra("orderPosition", 0);
        orderName = getIntent().getStringExtra("order");

        // Set before setupView because the duration adapter inflates its cells with this context.
        context = OrderSettingActivity.this;
        // 设置View的公共部分
        setupView();

        weakActivity = new WeakReference<>(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            setCommandType(bundle.getString(INTENT_KEY_COMMAND_TYPE));
        }


        CommandManagerV2 cm = CommandManagerV2.getInstance(context);

        // Restores state on (re)entry: if the running command is of a different type only a
        // warning is shown; if it is this screen's type the countdown UI comes back with the
        // manager's remaining seconds.
        if (cm.isCommandExecuting()) {
            if (!cm.getCurCommand().getCommandType().equals(commandType)) {
                showAlertDialog(getString(R.string.order_command_executing));
            } else {
                startTimer();
                // 显示当前的倒计时
                countingDown(cm.getCurDuration());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // Registered in onStart and unregistered in onStop, so bus events reach this screen only
        // while it is visible.
        bus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (remindDialog != null && remindDialog.isShowing())
            remindDialog.dismiss();
        if (tipsDialog != null && tipsDialog.isShowing())
            tipsDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void handleCommandEvent(CommandEvent event) {
        Log.d(TAG, "handleCommandEvent=" + event);
        /**
         * 区分是发送指令的回调 还是 结束倒计时的回调
         */
        if (event.getStatus() == CommandEventStatus.COMMAND_COUNTING_DOWN) {
            countingDown(event.getCurDuration());
        } else {
            dismissLoadingDialog();
            // A start, stop or error for a different command type is not reported here; the screen
            // just returns to its idle send state.
            if (event.getCommandType() != null && event.getCommandType().equals(commandType)) {
                switch (event.getStatus()) {
                    case COMMAND_START:
                        startTimer();
                        break;
                    case COMMAND_STOP:
                        stopTimer();
                        break;
                    case COMMAND_SEND_FAIL:
                    case COMMAND_TIMEOUT:
                        showAlertDialog(getString(R.string.send_order_fail));
                        break;
                    case COMMAND_SEND_NO_PERMISSION:
                        showAlertDialog(getString(R.string.no_permission));
                        break;
                    case COMMAND_SEND_OTHER_COMMAND_EXECUTING:
                        showAlertDialog(getString(R.string.order_command_executing));
                        break;
                    case COMMAND_MESSAGE_INIT_FAIL:
                        showAlertDialog(getString(R.string.init_mummy_command_fail));
                        break;
                    default:
                        break;
                }
            } else {
                stopTimer();
            }
        }

    }

    /**
     * Splits seconds into h:mm:ss; for 3725, hour is 3725/3600 = 1, min is (3725 % 3600)/60 =
     * 125/60 = 2, second is 3725 % 60 = 5, giving "01:02:05".
     */
    private void countingDown(long curDuration) {
        StringBuilder s = new StringBuilder();
        long hour = curDuration / SECOND_PER_HOUR;

        long min = (curDuration % SECOND_PER_HOUR) / SECOND_PER_MINUTE;

        long second = (curDuration % SECOND_PER_MINUTE);
        // Minutes and seconds get a leading zero only below 10; the hour always gets a fixed "0"
        // prefix.
        s.append("0").append(hour).append(":").
                append(min < 10 ? "0" : "").append(min).
                append(":").append(second < 10 ? "0" : "").append(second);

        countDownTextView.setText(s);
    }

    private void dismissLoadingDialog() {
        if (remindDialog != null && remindDialog.isShowing()) {
            remindDialog.dismiss();
        }
    }

    /**
     * Description:设置View的公共部分
     */
    private void setupView() {
        ((TextView) findViewById(R.id.tv_order_title)).setText("设置 “" + orderName + "” 指令");

        ((ImageView) findViewById(R.id.iv_order_image)).setImageResource(
                OrderConstant.DETATIL_ICON_RES[orderPosition]);

        // Four columns for seven durations lay out as a row of four and a row of three.
        adapter = new OrderDurationAdapter(context);
        orderDurationView = (RecyclerView) findViewById(R.id.order_duration_list);
        orderDurationView.setLayoutManager(new GridLayoutManager(context, 4));
        orderDurationView.setAdapter(adapter);

        countDownTextView = (TextView) findViewById(R.id.tv_countDownTime);
        orderTimeTitle = (TextView) findViewById(R.id.tv_order_time);

        sendButton = (Button) findViewById(R.id.btn_send_order);
        // Starts in the START state so the first press sends a new command rather than a cancel.
        sendButton.setTag(TAG_SEND_BTN_START);
        sendButton.setOnClickListener(this);
    }

    /**
     * Serializes the order as UTF-agnostic bytes of a JSON object; a null msgType removes the key
     * rather than writing null, as org.json's put does with null values.
     */
    private byte[] makeOrder(int duration) {
        JSONObject o = new JSONObject();

        try {
            o.put("msgType", msgType);
            o.put("instructionType", ORDER_NAMES[orderPosition]);

            o.put("times", new JSONArray(timePoints));
            o.put("repeat", new JSONArray(repeatWeekday));

            o.put("duration", duration);  // seconds
            // isStart is true while the button is in START state, so the same call builds both the
            // start and the cancel message.
            o.put("isStart", sendButton.getTag().toString().equals(TAG_SEND_BTN_START));
            o.put("sendTime", "" + System.currentTimeMillis());

            Log.d(TAG, "makeOrder=" + o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return o.toString().getBytes();
    }

    private void sendOrder(int duration) {
        // Checks run in order: network, then a selected baby, then any running command; each
        // failure ends with a toast or dialog and nothing is sent.
        if (!NetworkConnUtils.isNetworkConnected(context)) {
            ToastUtils.show(this, "网络没有连接，请检查~", Toast.LENGTH_LONG);
        } else {
            BabyInfo baby = UserInfo.getUserInfo(context).getRegardBaby();
            if (baby == null) {
                Log.e(TAG, "current login baby is null");
                ToastUtils.show(context, getString(R.string.please_selecte_baby), Toast.LENGTH_LONG);
            } else {
                boolean isStart = true;
                // 判断先前命令是否执行完毕
                CommandManagerV2 cm = CommandManagerV2.getInstance(context);

                // A running command of another type blocks sending; a running command of this same
                // type means this press cancels it, so isStart becomes false.
                if (cm.isCommandExecuting()) {
                    if (!cm.getCurCommand().getCommandType().equals(commandType)) {
                        showAlertDialog(getString(R.string.order_command_executing));
                        return;
                    }
                    isStart = false;
                }

                // Only the message differs: "send" for a new command, "cancel" when stopping the
                // current one.
                if (isStart) {
                    remindDialog = new RemindDialog(this, R.layout.dialog_remind, R.style.mdialog,
                            R.string.send_order, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    remindDialog = new RemindDialog(this, R.layout.dialog_remind, R.style.mdialog,
                            R.string.cancel_order, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Not cancelable by the user; it is closed by dismissLoadingDialog when a
                // non-countdown event arrives or by showAlertDialog.
                remindDialog.setCancelable(false);
                remindDialog.show();

                //调取发送指令的接口
                TIMMessage msg = new TIMMessage();
                // The baby id is given to the manager before the command is prepared with the same
                // hxusername.
                cm.setBabyId(baby.getHxusername());
                // The timestamp is scaled by 1000 with a long literal so the product is computed
                // in long arithmetic; the duration is the adapter's selected value in seconds,
                // e.g. 300 for the default cell.
                cm.prepareSendingCommand(new RealTimeCommand(
                        Integer.valueOf(baby.getId()),
                        baby.getHxusername(),
                        MUMMY_REAL_TIME,
                        commandType,
                        CommandConstant.COMMAND_NAME_MAP.get(commandType),
                        msg.timestamp() * 1000L,
                        duration,
                        isStart));
            }
        }
    }

    private void showAlertDialog(String content) {
        // The progress dialog is dismissed and its reference dropped first so the alert is not
        // left behind it and a later dismiss does not reach a stale dialog.
        if (remindDialog != null && remindDialog.isShowing()) {
            remindDialog.dismiss();
            remindDialog = null;
        }

        alertDialog = new AlertDialog(context, content, "知道了",
                null, null);

        // Showing a dialog on a finishing activity can fail with a bad window token, so the show
        // is skipped then.
        if (weakActivity.get() != null && !weakActivity.get().isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Description:显示发送指令失败的弹窗
     */
    private void showFailOrderDialog() {
        if (remindDialog != null && remindDialog.isShowing()) {
            remindDialog.dismiss();
            remindDialog = null;
        }
        // An existing alertDialog is reused as is; a new one with the send-failure text is built
        // only when none exists yet.
        if (alertDialog == null) {
            alertDialog = new AlertDialog(context,
                    getString(R.string.send_order_fail), "知道了",
                    null, null);
        }
        if (weakActivity.get() != null && !weakActivity.get().isFinishing()) {
            alertDialog.show();
        }
    }

    private void showOtherOrderIsShowingDialog(int orderPosition) {
        // orderPosition indexes OrderGridViewAdapter.ITEM_NAME, so it must be inside that array's
        // range.
        String orderNameText = OrderGridViewAdapter.ITEM_NAME[orderPosition];

        AlertDialog dialog = new AlertDialog(context, orderNameText + "指令正在执行中...",
                "知道了", null, null);

        if (weakActivity.get() != null && !weakActivity.get().isFinishing()) {
            dialog.show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 停止或启动指令
            case R.id.btn_send_order:
                // The selected duration is passed even when the press cancels; sendOrder itself
                // decides start or cancel from the manager state.
                sendOrder(adapter.getSelectedDuration());
                break;
            default:
                break;
        }
    }

    private void showOrderIsShowing() {
        AlertDialog dialog = new AlertDialog(context, "当前有其他的指令正在执行哦!", "知道了", null, null);
        if (weakActivity.get() != null && !weakActivity.get().isFinishing()) {
            dialog.show();
        }
    }

    private void showNoOrderGrant() {
        AlertDialog dialog = new AlertDialog(context, "很遗憾,你没有发送指令的权限!", "知道了", null, null);
        if (weakActivity.get() != null && !weakActivity.get().isFinishing()) {
            dialog.show();
        }
    }

    private void showNoRegardDialog() {
        // Any open tips dialog is closed so it does not stack under the follow prompt.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }

        AlertDialog dialog = new AlertDialog(context, "你还未关注宝宝，关注后才能发送指令哦~",
                "去关注", "知道了", new AlertDialog.AlertDialogListener() {
            @Override
            public void onClickButton(AlertDialog alertDialog, int btnId) {
                // Only button id 1 opens the baby search screen; the other button just closes the
                // dialog.
                if (btnId == 1) {
                    UIHelper.showSearchBabyScene(context, false);
                }
            }
        });
        if (weakActivity.get() != null && !weakActivity.get().isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Switches to the running state: red cancel button, STOP tag for makeOrder, hidden duration
     * grid and visible countdown text.
     */
    public void startTimer() {
        sendButton.setText("取消指令");
        sendButton.setTag(TAG_SEND_BTN_STOP);
        sendButton.setBackgroundResource(R.drawable.btn_red_round_corner_sel);
        orderDurationView.setVisibility(View.GONE);
        countDownTextView.setVisibility(View.VISIBLE);
        orderTimeTitle.setText("倒计时结束后，孩子才能使用平板");
    }

    /**
     * Reverse of startTimer: back to the START tag, primary button style, visible grid and hidden
     * countdown.
     */
    public void stopTimer() {
        sendButton.setText("发送指令");
        sendButton.setTag(TAG_SEND_BTN_START);
        sendButton.setBackgroundResource(R.drawable.btn_primary_round_corner_sel);
        orderDurationView.setVisibility(View.VISIBLE);
        countDownTextView.setVisibility(View.GONE);
        orderTimeTitle.setText("指令持续时间");
    }

    /**
     * Grid of duration choices; it keeps one selected index, and getSelectedDuration maps it back
     * to seconds.
     */
    private static class OrderDurationAdapter extends
            RecyclerView.Adapter<OrderDurationAdapter.ViewHolder> {

        private ViewHolderListenerImpl listener;
        private Context context;

        /**
         * Starts at 0, so with no tap the first duration, 300 seconds, is selected.
         */
        private int selectedPos;

        public OrderDurationAdapter(Context context) {
            this.context = context;

            this.selectedPos = 0;
            // One listener is shared by all view holders so a tap in any cell updates this
            // adapter's selectedPos.
            this.listener = new ViewHolderListenerImpl();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_order_duration, parent, false);
            return new ViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int duration = DURATIONS[position];

            // Picks the largest whole unit: 7200/3600 = 2 shows "2 小时", while 1800/3600 = 0 falls
            // to 1800/60 = 30 and shows "30 分钟"; the seconds branch applies only below 60, which
            // no DURATIONS entry is.
            if (duration / SECOND_PER_HOUR > 0) {
                holder.durationTextView.setText(String.valueOf(duration / SECOND_PER_HOUR));
                holder.unitTextView.setText("小时");
            } else if (duration / SECOND_PER_MINUTE > 0) {
                holder.durationTextView.setText(String.valueOf((duration / SECOND_PER_MINUTE)));
                holder.unitTextView.setText("分钟");
            } else {
                holder.durationTextView.setText(String.valueOf(duration));
                holder.unitTextView.setText("秒");
            }

            // Set on every bind because recycled cells keep their old selected state.
            holder.itemView.setSelected(position == selectedPos);
        }

        @Override
        public int getItemCount() {
            return DURATIONS.length;
        }

        /**
         * Returns seconds, not an index, so the caller needs no access to DURATIONS.
         */
        public int getSelectedDuration() {
            return DURATIONS[selectedPos];
        }

        static class ViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener {

            TextView durationTextView;
            TextView unitTextView;

            ViewHolderListener mListener;

            public ViewHolder(View itemView, ViewHolderListener listener) {
                super(itemView);

                durationTextView = (TextView) itemView.findViewById(R.id.order_duration_text);
                unitTextView = (TextView) itemView.findViewById(R.id.order_duration_unit_text);

                itemView.setOnClickListener(this);
                mListener = listener;
            }

            @Override
            public void onClick(View v) {
                // getLayoutPosition gives the position as currently shown, which is what
                // selectedPos and DURATIONS are indexed by.
                mListener.onInteractionViewHolder(getLayoutPosition(), this);
            }


            interface ViewHolderListener {
                void onInteractionViewHolder(int position, ViewHolder viewHolder);
            }

        }

        class ViewHolderListenerImpl implements ViewHolder.ViewHolderListener {
            @Override
            public void onInteractionViewHolder(int position, ViewHolder viewHolder) {
                // The old cell is re-bound before selectedPos changes, so its bind sees it as
                // unselected; the new cell is marked directly instead of waiting for a bind.
                notifyItemChanged(selectedPos);

                // Clicking the cell that is already selected re-binds it with selectedPos still
                // equal to its position, so it stays selected.
                selectedPos = position;
                viewHolder.itemView.setSelected(true);
            }
        }
    }

}
