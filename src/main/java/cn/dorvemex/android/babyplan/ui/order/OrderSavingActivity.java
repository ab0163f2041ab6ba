/*
 * Lets the user edit one timed command: up to three "HH:mm" start times, weekday repeats and a
 * duration picked from a looping horizontal grid. Every candidate time and duration change is
 * checked for overlap against the command's own times and against a paired command's stored times,
 * and the conflict text goes into a warning view. Saving compares the edits with the stored copy,
 * asks for confirmation, then shows a waiting dialog with a 30-second timeout. It writes the order
 * through OrderDao only when an "action_order_accepted" local broadcast from the regarded baby's
 * peer reports success. The fields timePoints, repeatWeekday, duration, remindDialog and
 * timeoutTask are shared by the UI callbacks, the Timer tasks and that receiver.
 */
package cn.dorvemex.android.babyplan.ui.order;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.adapter.OrderGridViewAdapter;
import cn.dorvemex.android.babyplan.adapter.TimeGridAdapter;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.SavingOrderBean;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.command.CommandConstant;
import cn.dorvemex.android.babyplan.common.AlertDialog;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.common.TipsDialog;
import cn.dorvemex.android.babyplan.ui.BaseActivity;
import cn.dorvemex.android.babyplan.widget.MyButton;
import cn.dorvemex.android.babyplan.widget.ScrollListenerHorizontalScrollView;
import cn.dorvemex.timchat.db.OrderDao;
import cn.dorvemex.timchat.widget.PickerView;

import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置定时指令页面
 */
public class OrderSavingActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "OrderSettingActivity";
	private static final String MUMMY_TIMING = "mummyTiming";
	private static final String MUMMY_REAL_TIME = "mummyRealTime";
	/**
	 * Stored order keys, indexed by orderPosition; the same index selects the name and picture in
	 * OrderGridViewAdapter.
	 */
	private static final String[] ORDER_NAMES = new String[]{
		"grooming", "eat", "sleep", "play", "toTheRestroom",
		"bathe", "doHousework", "drinkWater", "shutdown", "takeMedication",
		"doHomework", "goToSchool", "eatFuits"
	};
	
	private GridView gridView;
	private GridView orderTimeLayout;
	private Context context;
	private String orderName;
	private String otherOrderName;
	private int orderPosition;
	private int otherOrderPosition;
	private Button deleteButton;
	/**
	 * Delete mode: while true, every time cell shows its delete control. refreshDelete clears it
	 * once no times remain.
	 */
	private boolean delete;	// 设置页面处于删除状态
	private MyButton saveButton;
	/**
	 * Weekday checkbox tags as strings; "1" maps to the Monday box (index value-1), so the order
	 * matters for the "changed?" toString comparisons.
	 */
	private List<String> repeatWeekday = new ArrayList<String>();
	private String selectHour;
	private String selectMinute;
	private TextView warning;
	
	private CheckBox[] weekCheckBox;
	
	private TimeGridViewAdapter adapter;
	
	private ScrollListenerHorizontalScrollView horizontalScrollView;	//Time grid Layout
	private TimeGridAdapter timeGridAdapter;
	
	/**
	 * Duration in seconds. getDuration rewrites it from the grid selection before most uses.
	 */
	private int duration;
	/**
	 * Start times as "HH:mm"; several methods parse characters 0-1 and 3-4 as hour and minute.
	 */
	private List<String> timePoints = new ArrayList<String>();
	/**
	 * Duration and start times of the paired command, read once in onCreate and only used for
	 * conflict checks.
	 */
	private int otherDuration;
	private List<String> otherTimePoints = new ArrayList<String>();
	private OrderDao orderDao;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * One Timer runs both the 30-second reply timeout and the one-second auto-dismiss of the
	 * success dialog; onDestroy cancels it.
	 */
	private Timer timer;
	private TimerTask timeoutTask;
	/**
	 * Non-null while a reply is awaited or the success message is showing. The timeout and the
	 * receiver test it to know whether a request is still pending.
	 */
	private RemindDialog remindDialog;
	private String msgType;
	private TipsDialog tipsDialog;

	/**
	 * Reads the order position, picks the paired order, and loads both stored orders before
	 * initView, which restores the checkboxes from them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_saving);
		((TextView) findViewById(R.id.title_text)).setText("妈咪指令");
		adapter = new TimeGridViewAdapter();
		Intent intent = getIntent();
		orderPosition = intent.getIntExtra("orderPosition", 0);
		// Position 8 ("shutdown") is checked against position 11 ("goToSchool"); every other
		// position, 11 included, is checked against 8.
		if (orderPosition == 8) {
			otherOrderPosition = 11;
		} else {
			otherOrderPosition = 8;
		}
		orderName = intent.getStringExtra("order");
		otherOrderName = OrderGridViewAdapter.ITEM_NAME[otherOrderPosition];
		findViewById(R.id.menuBtn).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_order_title)).setText("设置 “" + orderName + "” 指令");
		findViewById(R.id.iv_order_image).setBackgroundResource(
				OrderGridViewAdapter.ITEM_PIC_IDS[orderPosition]);
		findViewById(R.id.returnBtn).setOnClickListener(this);
		
		context = this;
		orderDao = new OrderDao(context);
		// The returned lists become the working state that the checkboxes, the time grid and the
		// delete buttons edit in place.
		SavingOrderBean curOrderBean = orderDao.getOrder(ORDER_NAMES[orderPosition], context);
		repeatWeekday = curOrderBean.getRepeats();
		timePoints = curOrderBean.getStartTime();
		duration = curOrderBean.getDuration();
		SavingOrderBean otherOrderBean = orderDao.getOrder(ORDER_NAMES[otherOrderPosition], context);
		otherDuration = otherOrderBean.getDuration();
		otherTimePoints = otherOrderBean.getStartTime();
		// Must exist before any save or receiver callback, since both schedule tasks on it.
		timer = new Timer();
		
		registerBroadcastReceiver();
		initView();
	}
	
	/**
	 * Unregistering stops late broadcasts from touching dismissed dialogs; cancelling the timer
	 * drops any pending timeout or auto-dismiss task.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterBroadcastReceiver();
		timer.cancel();
		timer = null;
	}
	
	private void initView() {
		gridView = (GridView) findViewById(R.id.grid);
		horizontalScrollView = (ScrollListenerHorizontalScrollView) findViewById(R.id.gridLayout);
		setGridView();
		
		saveButton = (MyButton) findViewById(R.id.title_save);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
		
		orderTimeLayout = (GridView) findViewById(R.id.order_time_container);
		orderTimeLayout.setAdapter(adapter);
		
		deleteButton = (Button) findViewById(R.id.btn_delete_time);
		deleteButton.setOnClickListener(this);
		refreshDelete();
		
		weekCheckBox = new CheckBox[]{
			(CheckBox) findViewById(R.id.btn_monday),
			(CheckBox) findViewById(R.id.btn_tuesday),
			(CheckBox) findViewById(R.id.btn_wednesday),
			(CheckBox) findViewById(R.id.btn_thursday),
			(CheckBox) findViewById(R.id.btn_friday),
			(CheckBox) findViewById(R.id.btn_saturday),
			(CheckBox) findViewById(R.id.btn_sunday)
		};
		
		// Stored weekdays are checked before the listeners below are attached, so restoring them
		// does not add duplicates to repeatWeekday.
		for (String str : repeatWeekday) {
			weekCheckBox[Integer.valueOf(str)-1].setChecked(true);
		}
		
		for (CheckBox checkBox : weekCheckBox) {
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking adds the box's tag and unchecking removes its string form, keeping
					// repeatWeekday in step with the boxes.
					if (isChecked) {
						repeatWeekday.add((String)buttonView.getTag());
						Log.e("repeat", repeatWeekday.toString());
					} else {
						repeatWeekday.remove(buttonView.getTag().toString());
					}
				}
			});
		}
	}
	
	/**
	 * Runs once the grid has a size and scrolls to the stored duration. The middle copy of the
	 * looping list is used, so the user can scroll both ways.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		String num = null;
		// The grid shows either hours or minutes, so 7200 s looks up "2" and 1800 s looks up "30".
		if (duration >= 60*60) {
			num = String.valueOf(duration/(60*60));
		} else {
			num  = String.valueOf(duration/60);
		}
		timeGridAdapter.
				setSelection(timeGridAdapter.getCount()/2 + timeGridAdapter.getNumList().indexOf(num), true);
	}

	/**
	 * Builds the duration grid: each cell is screen width divided by TIME_NUMS.length, and the
	 * grid is as wide as all adapter cells side by side.
	 */
	private void setGridView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int length = dm.widthPixels/TimeGridAdapter.TIME_NUMS.length;
		timeGridAdapter = new TimeGridAdapter(this, horizontalScrollView, length);
		
		// On every duration change, each existing start time is rechecked with the new duration. A
		// throwaway TextView takes the warning text, and isCheckSelf is false, so a time is not
		// compared with itself.
		timeGridAdapter.setSelectionChangeListener(new TimeGridAdapter.SelectionChangeListener() {
			
			@Override
			public void onSelectionChanged(int position, final int oldPosition) {
				boolean canUse = true;
				for (String timeString : timePoints) {
					canUse = checkCanUseTime(timeString, new TextView(context), false);
					if (!canUse) {
						break;
					}
				}
				// Any conflict snaps the selection back to the previous duration and explains why.
				if (!canUse) {
					timeGridAdapter.smoothToSelection(oldPosition);
					ToastUtils.show(context, "使用该持续时间会导致指令冲突", Toast.LENGTH_SHORT);
				} 
			}
		});
		
		int size = timeGridAdapter.getCount();
		int gridviewWidth = size * length;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(length);
		gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		gridView.setNumColumns(size);
		gridView.setAdapter(timeGridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				timeGridAdapter.smoothToSelection(position);
			}
		});
		// Scrolling snaps the grid to a cell and wraps it around by whole cycles of TIME_NUMS, so
		// the list appears endless.
		horizontalScrollView.setOnScrollStateChangedListener(new ScrollListenerHorizontalScrollView.ScrollViewListener() {
			
			@Override
			public void onScrollChanged(ScrollListenerHorizontalScrollView.ScrollType scrollType) {
				float scrollX = horizontalScrollView.getScrollX();
				// Rounds the scroll offset to the nearest cell index; for example, with 100 px
				// cells a scrollX of 260 gives 3.
				int position = (int) (scrollX/length + 0.5);
				switch (scrollType) {
				case IDLE:
					// When scrolling stops, the cell three places to the right of the left edge
					// becomes the selection.
					timeGridAdapter.smoothToSelection(position+3);
					break;
				// While flinging, a jump of one full cycle (TIME_NUMS.length cells) keeps the view
				// near the selection without changing the visible numbers.
				case FLING:
					if (position < timeGridAdapter.getSelection() - 7) {
						horizontalScrollView.
							setScrollX((int) (scrollX + TimeGridAdapter.TIME_NUMS.length*length));
					} else if (position > timeGridAdapter.getSelection()) {
						horizontalScrollView.
							setScrollX((int) (scrollX - TimeGridAdapter.TIME_NUMS.length*length));
					}
					break;
				}
			}
		});
	}
	
	/**
	 * Only refreshes duration from the current grid selection.
	 */
	private void makeOrder(TIMMessage message) {
		getDuration();
	}
	
	/**
	 * Puts up a non-cancelable waiting dialog and arms a 30-second timeout. The result arrives
	 * later through the broadcast receiver.
	 */
	private void sendOrder() {
		msgType = MUMMY_TIMING;
		if (remindDialog == null) {
			remindDialog = new RemindDialog(this, R.layout.dialog_remind,
					R.style.mdialog, R.string.save_order, -2);
		}
		remindDialog.setCancelable(false);
		remindDialog.show();
		// Timer.schedule throws if the timer was cancelled or the task was already scheduled; the
		// catch then shows the failure dialog at once.
		try {
			timeoutTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The receiver clears remindDialog when a reply arrives, so a late
							// timeout does nothing.
							if (remindDialog != null) {
								showFailOrderDialog();
							}
						}
					});
				}
			};
			timer.schedule(timeoutTask, 30 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
			showFailOrderDialog();
		}
		
	}
	
	/**
	 * Clearing remindDialog marks the request as finished for both the timeout and the receiver.
	 */
	private void showFailOrderDialog() {
		if (remindDialog != null) {
			remindDialog.dismiss();
			remindDialog = null;
		}
		AlertDialog dialog = new AlertDialog(context, 
				getString(R.string.send_order_fail), "知道了", null, null);
		dialog.show();
	}
	
	/**
	 * Maps the selection into one cycle of TIME_NUMS and converts it to seconds by its unit. For
	 * example, "2" with "小时" gives 7200 and "15" with "分钟" gives 900; any other unit leaves
	 * duration unchanged.
	 */
	private void getDuration() {
		int pos = timeGridAdapter.getSelection() % TimeGridAdapter.TIME_NUMS.length;
		String timeStr = TimeGridAdapter.TIME_HOURS[pos];
		int time = Integer.valueOf(TimeGridAdapter.TIME_NUMS[pos]);
		if (timeStr.equals("小时")) {
			duration = time*60*60;
		} else if (timeStr.equals("分钟")) {
			duration = time*60;
		}
	}
	
	/**
	 * Persists the current working lists and the refreshed duration under this order's key. It is
	 * called only after a success reply.
	 */
	private void saveOrder() {
		getDuration();
		Log.e("order activity", "save order:" + timePoints.size() + repeatWeekday.size());
		SavingOrderBean orderBean = new SavingOrderBean();
		orderBean.setDuration(duration);
		orderBean.setOrderName(ORDER_NAMES[orderPosition]);
		orderBean.setStartTime(timePoints);
		orderBean.setRepeats(repeatWeekday);
		orderDao.saveOrder(orderBean, context);
	}

	/**
	 * Save runs through three gates in order: a regarded baby is required, then the send
	 * permission, then an actual change against the stored order.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete_time:
			// Toggling redraws the time cells so that their delete controls appear or hide.
			delete = !delete;
			adapter.notifyDataSetChanged();
			break;
		case R.id.returnBtn:
			showExitDialog();
			break;
		case R.id.title_save:
			UserInfo user = UserInfo.getUserInfo(context);
			SavingOrderBean curOrderBean = orderDao.getOrder(ORDER_NAMES[orderPosition], context);
			if (TextUtils.isEmpty(user.getRegardName())) {
				showNoRegardDialog();
			} else if (user.isSendCommand() == false) {
				showNoOrderGrant();
			} else {
				// Lists are compared by their toString, so the same times in a different order
				// count as a change.
				if (timePoints.toString().equals(curOrderBean.getStartTime().toString()) &&
						repeatWeekday.toString().equals(curOrderBean.getRepeats().toString()) &&
						duration == curOrderBean.getDuration()) {
					showSameDataDialog();
				} else {
					showSaveOrderDialog();
				}
			}
		}
	}
	
	/**
	 * Leaves at once if nothing differs from the stored order; otherwise asks before discarding
	 * the edits.
	 */
	private void showExitDialog() {
		SavingOrderBean curOrderBean = orderDao.getOrder(ORDER_NAMES[orderPosition], context);
		getDuration();
		if (timePoints.toString().equals(curOrderBean.getStartTime().toString()) &&
				repeatWeekday.toString().equals(curOrderBean.getRepeats().toString()) &&
				duration == curOrderBean.getDuration()) {
			finish();
		} else {
			String content = "是否取消你对" + orderName + "指令的编辑";
			AlertDialog dialog = new AlertDialog(context, content,
					"是", "否", new AlertDialog.AlertDialogListener() {
						@Override
						public void onClickButton(AlertDialog alertDialog,
								int which) {
							// Only the listener's which == 1 finishes the activity.
							if (which == 1) {
								finish();
							}
						}
					});
			dialog.show();
		}
	}
	
	private void showNoOrderGrant() {
		AlertDialog dialog = new AlertDialog(this, 
				"很遗憾,你没有发送指令的权限!", "知道了", null, null);
		dialog.show();
	}
	
	private void showNoRegardDialog() {
		AlertDialog dialog = new AlertDialog(this, 
				"你还未关注宝宝，关注后才能发送指令哦~", "知道了", null, null);
		dialog.show();
	}
	
	private void showSameDataDialog() {
		String content = "你没有对指令做出修改哦！";
		AlertDialog dialog = new AlertDialog(this, 
				content, "知道了", null, null);
		dialog.show();
	}
	
	/**
	 * Builds the confirmation text. An empty weekday or time list is worded as deleting the order;
	 * otherwise each start-end range is listed.
	 */
	private void showSaveOrderDialog() {
		StringBuilder content = new StringBuilder("");
		getDuration();
		// Either list being empty means the command would never fire, hence the delete wording.
		if (repeatWeekday.size() == 0 || timePoints.size() == 0) {
			content.append("确定要删除").append(orderName).append("指令吗?");
		} else {
			content.append(orderName).append("指令已设置为\n");
			Calendar calendar = Calendar.getInstance();
			for (int i = 0; i < timePoints.size(); i++) {
				content.append(timePoints.get(i)).append("-");
				int hour = Integer.valueOf(timePoints.get(i).substring(0, 2));
				int minutes = Integer.valueOf(timePoints.get(i).substring(3, 5));
				// The date is fixed and only hour and minute are shown, so an end past midnight
				// wraps: "23:00" with 7200 s shows "23:00-01:00".
				calendar.set(0, 0, 0, hour, minutes, 0);
				calendar.add(Calendar.SECOND, duration);
				content.append(getContainZeroTime(calendar.get(Calendar.HOUR_OF_DAY))).append(":");
				content.append(getContainZeroTime(calendar.get(Calendar.MINUTE)));
				if (i != timePoints.size() - 1) {
					content.append("\n");
				}
			}
		}
		AlertDialog dialog = new AlertDialog(this, content.toString(), 
				"确定", "取消", new AlertDialog.AlertDialogListener() {
					@Override
					public void onClickButton(AlertDialog alertDialog, int which) {
						// Only which == 1 goes on to sendOrder.
						if (which == 1) {
							sendOrder();
						}
					}
				});
		dialog.show();
	}
	
	/**
	 * Opens hour and minute pickers, starting at the current time. Each change re-runs the
	 * conflict check into the dialog's warning text.
	 */
	private void showAddTimeDialog() {
		// The limit of three times matches the grid adapter, which drops its add cell at three.
		if (timePoints != null && timePoints.size() >= 3) {
			Toast.makeText(this, "不能超过3个时间段", Toast.LENGTH_SHORT).show();
		} else {
			View timePickerView = getLayoutInflater().inflate(R.layout.dialog_timepicker, null);
			final Dialog dialog = new Dialog(this, R.style.mdialog);
			dialog.setContentView(timePickerView);
			PickerView minute_pv = (PickerView) timePickerView.findViewById(R.id.minute_pv);   
	        PickerView hour_pv = (PickerView) timePickerView.findViewById(R.id.hour_pv); 
	        warning = (TextView) timePickerView.findViewById(R.id.warning_text);
	        Button cancel = (Button) timePickerView.findViewById(R.id.cancel);
	        Button ok = (Button) timePickerView.findViewById(R.id.ok);
	        
	        //小时数据
	        List<String> hours = new ArrayList<String>();  
	        for (int i = 0; i < 24; i++) {
				hours.add(i < 10 ? "0" + i : "" + i);
			}
	        //分钟数据
	        List<String> minutes = new ArrayList<String>();  
	        for (int i = 0; i < 60; i++) {
				minutes.add(i < 10 ? "0" + i : "" + i);
			}
	        
	        Calendar c = Calendar.getInstance();
	        // Values are zero-padded to match the picker entries, so setData can select them.
	        selectHour = getContainZeroTime(c.get(Calendar.HOUR_OF_DAY));
	        selectMinute = getContainZeroTime(c.get(Calendar.MINUTE));
	        hour_pv.setData(hours, selectHour);
	        hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
				@Override
				public void onSelect(String text) {
					selectHour = text;
					// isCheckSelf is true here, so picking an existing start time counts as a
					// conflict.
					checkCanUseTime(selectHour+ ":" +selectMinute, warning, true);
				}
			});
	        minute_pv.setData(minutes, selectMinute);
	        minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
	            @Override
				public void onSelect(String text) {
	            	selectMinute = text;
	            	checkCanUseTime(selectHour+ ":" +selectMinute, warning, true);
				}
	        });
	        checkCanUseTime(selectHour+ ":" +selectMinute, warning, true);
	        dialog.show();
	        
	        cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	        
	        ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A visible warning blocks OK, so only a time that passed the last check is
					// added.
					if (warning.getVisibility() == View.GONE) {
						addTimeView(selectHour+ ":" +selectMinute);
						dialog.dismiss();
					}
				}
			});
		}
    }
	
	/**
	 * Returns true when curTime, run for the current duration, overlaps none of this order's times
	 * or the paired order's times. It also fills the warning view with every clashing range and
	 * shows or hides it.
	 */
	private boolean checkCanUseTime(String curTime, TextView warning, boolean isCheckSelf) {
		getDuration();
		StringBuilder content = new StringBuilder();
		for (String time : timePoints) {
			boolean isConflict = false;
			// Both intervals are in minutes from midnight, with an end past midnight going beyond
			// 1440.
			int[] times = getEndTimeFrom(time, duration);
			int[] curTimes = getEndTimeFrom(curTime, duration);
			// To catch overlap across midnight, the interval that ends before the other begins is
			// moved one day later and tested again. Example: existing 23:00 for 2 h is
			// [1380,1500], candidate 00:30 is [30,150], shifted to [1470,1590], which overlaps.
			if (times[1] < curTimes[0]) {
				times[0] += 24*60;
				times[1] += 24*60;
			} else if (curTimes[1] < times[0]) {
				curTimes[0] += 24*60;
				curTimes[1] += 24*60;
			} else {
				isConflict = true;
			}
			// Comparisons are strict, so touching ends conflict: 08:00 for 1 h [480,540] against
			// 09:00 [540,600] is a clash.
			if (times[1] < curTimes[0] || curTimes[1] < times[0]) {
			} else {
				isConflict = true;
			}
			// When rechecking existing times after a duration change, a time's match with itself
			// is ignored.
			if (!isCheckSelf && curTime.equals(time)) {
				isConflict = false;
			}
			if (isConflict) {
				Calendar calendar = Calendar.getInstance();
				content.append(time).append("-");
				int hour = Integer.valueOf(time.substring(0, 2));
				int minutes = Integer.valueOf(time.substring(3, 5));
				calendar.set(0, 0, 0, hour, minutes, 0);
				calendar.add(Calendar.SECOND, duration);
				content.append(getContainZeroTime(calendar.get(Calendar.HOUR_OF_DAY))).append(":");
				content.append(getContainZeroTime(calendar.get(Calendar.MINUTE))).append("\n");
			}
		}
		if (content.length() > 0) {
			content.append("已被设定为").append(orderName).append("指令，请选择其他的时间。");
		}
		
		// Starts with a newline so that a length over 1 means at least one clash with the paired
		// order.
		StringBuilder otherContent = new StringBuilder("\n");
		for (String time : otherTimePoints) {
			boolean isConflict = false;
			int[] times = getEndTimeFrom(time, otherDuration);
			// The paired order's ranges use otherDuration; the candidate still uses this order's
			// duration.
			int[] curTimes = getEndTimeFrom(curTime, duration);
			if (times[1] < curTimes[0]) {
				times[0] += 24*60;
				times[1] += 24*60;
			} else if (curTimes[1] < times[0]) {
				curTimes[0] += 24*60;
				curTimes[1] += 24*60;
			} else {
				isConflict = true;
			}
			if (times[1] < curTimes[0] || curTimes[1] < times[0]) {
			} else {
				isConflict = true;
			}
			if (isConflict) {
				Calendar calendar = Calendar.getInstance();
				otherContent.append(time).append("-");
				int hour = Integer.valueOf(time.substring(0, 2));
				int minutes = Integer.valueOf(time.substring(3, 5));
				calendar.set(0, 0, 0, hour, minutes, 0);
				calendar.add(Calendar.SECOND, otherDuration);
				otherContent.append(getContainZeroTime(calendar.get(Calendar.HOUR_OF_DAY))).append(":");
				otherContent.append(getContainZeroTime(calendar.get(Calendar.MINUTE))).append("\n");
			}
		}
		if (otherContent.length() > 1) {
			otherContent.append("已被设定为").append(otherOrderName).append("指令，请选择其他的时间。");
			content.append(otherContent);
		}
		
		boolean canUse;
		if (content.length() > 0){
			warning.setText(content.toString());
			warning.setVisibility(View.VISIBLE);
			canUse = false;
		} else {
			warning.setVisibility(View.GONE);
			canUse = true;
		}
		return canUse;
	}
	
	/**
	 * Returns {start, end} in minutes. An end that wraps past midnight gets a day added, so
	 * "22:30" with 7200 s gives {1350, 1470}.
	 */
	private int[] getEndTimeFrom(String time, int duration) {
		int[] times = new int[2];
		Calendar calendar = Calendar.getInstance();
		int hour = Integer.valueOf(time.substring(0, 2));
		int minutes = Integer.valueOf(time.substring(3, 5));
		calendar.set(0, 0, 0, hour, minutes, 0);
		calendar.add(Calendar.SECOND, duration);
		int starTime = hour * 60 + minutes;
		times[0] = starTime;
		int endTime = calendar.get(Calendar.HOUR_OF_DAY)*60 + calendar.get(Calendar.MINUTE);
		if (endTime < starTime) 
			endTime += 24*60;
		times[1] = endTime;
		return times;
	}
	
	/**
	 * Pads 0-9 with a leading zero, so 7 becomes "07", matching the "HH:mm" format that the
	 * parsers expect.
	 */
	private String getContainZeroTime(int num) {
		return num < 10 ? "0" + num : "" + num;
	}
	
	/**
	 * Exact duplicates are refused here as well as by the overlap check.
	 */
	private void addTimeView(String time) {
		if (timePoints.contains(time)) {
			Toast.makeText(this, "不能设同一时间", Toast.LENGTH_SHORT).show();
		} else {
			timePoints.add(time);
			refreshDelete();
		}
	}
	
	/**
	 * Listens on the local broadcast manager for command replies. Only replies whose peer is the
	 * regarded baby are handled.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_order_accepted");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.e("BroadcastReceiver", intent.getAction());
				if (intent.getAction().equals("action_order_accepted")) {
					int state = intent.getIntExtra("state", 0);
					String peer = intent.getStringExtra("peer");
					BabyInfo babyInfo = UserInfo.getUserInfo(MyApplication.getContext()).getRegardBaby();
					if (peer.equals(babyInfo.getHxusername())) {
						// A reply ends the wait: the timeout is cancelled and the waiting dialog
						// closed before the state is handled.
						if (remindDialog != null) {
							timeoutTask.cancel();
							timeoutTask = null;
							remindDialog.dismiss();
							remindDialog = null;
						}
						// Success shows a confirmation for one second and saves locally; failure
						// or missing permission only shows a dialog. Any other state is ignored.
						switch (state) {
							case CommandConstant.COMMAND_EXECUTE_SUCCESS:
								remindDialog = new RemindDialog(OrderSavingActivity.this.context, R.layout.dialog_remind,
								R.style.mdialog, R.string.save_order_suc, Gravity.CENTER);
								remindDialog.setCancelable(false);
								remindDialog.show();
								// The auto-dismiss runs on the Timer thread, so the dialog is
								// closed through runOnUiThread.
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (remindDialog != null) {
													remindDialog.dismiss();
													remindDialog = null;
												}
											}
										});
									}
								}, 1000);
								saveOrder();
								break;
							case CommandConstant.COMMAND_EXECUTE_FAIL:
								showFailOrderDialog();
								break;
							case CommandConstant.NO_COMMAND_PERMISSION:
								showNoOrderGrant();
								break;
						}
					}
				}
			}
		};
		// Registered in onCreate and removed in onDestroy through the same context and receiver
		// instance.
		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
	}
	
	private void unregisterBroadcastReceiver() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * Keeps the delete button and the time cells in step with timePoints; call it after every
	 * change to that list.
	 */
	private void refreshDelete() {
		if (timePoints.size() > 0) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			// With no times left, delete mode is switched off so a later add does not start in it.
			deleteButton.setVisibility(View.INVISIBLE);
			delete = false;
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows the start times as cells, plus a trailing add cell while there are fewer than three.
	 */
	class TimeGridViewAdapter extends BaseAdapter {
		
		/**
		 * With 2 times this returns 3 (the last is the add cell); with 3 times it returns 3 and no
		 * add cell.
		 */
		@Override
		public int getCount() {
			return timePoints.size() < 3 ? timePoints.size() + 1 : timePoints.size();
		}

		@Override
		public Object getItem(int position) {
			return timePoints.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.textview_time, null);
				viewHolder.timeText = (TextView) convertView.findViewById(R.id.time_text);
				viewHolder.deleteView = convertView.findViewById(R.id.delete_view);
				viewHolder.addTimeButton = (ImageButton) convertView.findViewById(R.id.btn_add_order_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The position just past the last time is the add cell.
			if (position == timePoints.size()) {
				viewHolder.timeText.setVisibility(View.INVISIBLE);
				viewHolder.deleteView.setVisibility(View.INVISIBLE);
				viewHolder.addTimeButton.setVisibility(View.VISIBLE);
				viewHolder.addTimeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showAddTimeDialog();
					}
				});
			} else {
				viewHolder.timeText.setVisibility(View.VISIBLE);
				viewHolder.addTimeButton.setVisibility(View.INVISIBLE);
				viewHolder.timeText.setText(timePoints.get(position));
				if (delete)
					viewHolder.deleteView.setVisibility(View.VISIBLE);
				else
					viewHolder.deleteView.setVisibility(View.INVISIBLE);
				// Removes by the position bound when the cell was drawn; refreshDelete redraws the
				// grid so the remaining cells get fresh positions.
				viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						timePoints.remove(position);
						refreshDelete();
					}
				});
			}
			return convertView;
		}
		/**
		 * Caches a recycled cell's three child views so getView skips the lookups.
		 */
		class ViewHolder {
			TextView timeText;
			ImageButton addTimeButton;
			View deleteView;
		}
		
	}
}
