/*
 * Backs a horizontal strip of time intervals by repeating the seven labels of TIME_NUMS and
 * TIME_HOURS NUM times, which gives 70 cells. The selected cell is an index into those cells.
 * setSelection and smoothToSelection map any position to the same label in the middle copy, scroll
 * the strip so that cell sits three cells from the left edge, and redraw so getView enlarges it.
 * Both tell the SelectionChangeListener when the index changes.
 */
package cn.dorvemex.android.babyplan.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.widget.ScrollListenerHorizontalScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class TimeGridAdapter extends BaseAdapter {
	private SelectionChangeListener selectionChangeListener;
	/**
	 * Parallel arrays: index i pairs a number with its unit, so both must keep the same length.
	 */
	public static final String[] TIME_NUMS = { "5", "10", "15", "30", "1",
			"2", "3" };
	public static final String[] TIME_HOURS = { "分钟", "分钟", "分钟", "分钟", "小时",
			"小时", "小时" };

	public static final int MAX_NUM_SIZE = 20;
	public static final int MAX_HOUR_SIZE = 12;
	public static final int NUM = 10;

	private List<String> numList = new ArrayList<String>();

	private Timer timer = new Timer();

	private Context context;
	private ScrollListenerHorizontalScrollView horizontalScrollView;
	private int selection;
	private int width;

	public TimeGridAdapter(Context context,
			ScrollListenerHorizontalScrollView horizontalScrollView, int width) {
		this.context = context;
		this.horizontalScrollView = horizontalScrollView;
		this.width = width;
		// 70 / 2 + 1 = 36 and 36 % 7 = 1, so the strip starts on the "10" minute cell; getCount
		// depends only on constants, so it works before numList is filled.
		selection = getCount() / 2 + 1;
		Collections.addAll(numList, TIME_NUMS);
	}

	public List<String> getNumList() {
		return numList;
	}

	@Override
	public int getCount() {
		return TIME_NUMS.length * NUM;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index into TIME_NUMS, not the label.
		return position % TIME_NUMS.length;
	}

	@Override
	public long getItemId(int position) {
		return position % TIME_NUMS.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.horizontal_list_item, null);
			viewHolder.timeNum = (TextView) convertView
					.findViewById(R.id.time_num);
			viewHolder.timeHour = (TextView) convertView
					.findViewById(R.id.time_hour);
			convertView.setTag(viewHolder);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,
					(int)context.getResources().getDimension(R.dimen.dimen_50dp));
			convertView.setLayoutParams(params);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The selected cell gets the selected state and larger text, 20 and 12 against 16 and 8;
		// both branches are needed because recycled views keep the old settings.
		if (selection == position) {
			viewHolder.timeNum.setSelected(true);
			viewHolder.timeHour.setSelected(true);
			viewHolder.timeNum
					.setTextSize(20);
			viewHolder.timeHour
					.setTextSize(12);
		} else {
			viewHolder.timeNum.setSelected(false);
			viewHolder.timeHour.setSelected(false);
			viewHolder.timeNum
					.setTextSize(16);
			viewHolder.timeHour
					.setTextSize(8);
		}
		int i = position % TIME_NUMS.length;
		viewHolder.timeNum.setText(TIME_NUMS[i]);
		viewHolder.timeHour.setText(TIME_HOURS[i]);
		return convertView;
	}

	public void smoothToSelection(int position) {
		int oldSelection = selection;
		// Any position lands in the middle copy: position 9 gives 9 % 7 + 35 = 37, the "15" cell,
		// and the strip scrolls to (37 - 3) * width, matching the cell width set in getView.
		selection = position % TIME_NUMS.length + getCount() / 2;
		
		Log.e("selection", selection + "");
		
		// Scrolling and redrawing run only for positions 3 to 66; outside that range the selection
		// still changes and the listener still fires, but nothing is redrawn here.
		if (position >= 3 && position <= getCount() - 4) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					horizontalScrollView.smoothScrollTo((selection - 3) * width,
							0);
					notifyDataSetChanged();
				}
			});
		}
		if (oldSelection != selection) {
			if (selectionChangeListener != null) {
				// The listener receives the raw position passed in, not the mapped index, along
				// with the old mapped index.
				selectionChangeListener.onSelectionChanged(position,
						oldSelection);
			}
		}
	}

	public int getSelection() {
		return selection;
	}

	/**
	 * Uses the same mapping as smoothToSelection but jumps instead of animating, and moves the
	 * strip only when isScroll is true; within the 3 to 66 range the redraw happens either way.
	 */
	public void setSelection(int position, final boolean isScroll) {
	    int oldSelection = selection;
		selection = position % TIME_NUMS.length + getCount() / 2;
		Log.e("selection", selection + "");
		if (position >= 3 && position <= getCount() - 4) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isScroll) {
						horizontalScrollView.scrollTo(
								(selection - 3) * width, 0);
					}
					notifyDataSetChanged();
				}
			});
		}
		if (oldSelection != selection) {
		    if (selectionChangeListener != null) {
		        selectionChangeListener.onSelectionChanged(position, oldSelection);
            }
		}
		
	}
	
	public void setSelectionChangeListener(SelectionChangeListener selectionChangeListener) {
	    this.selectionChangeListener = selectionChangeListener;
	}

	private class ViewHolder {
		private TextView timeNum;
		private TextView timeHour;
	}
	
	public static interface SelectionChangeListener {
	    public void onSelectionChanged(int selection, int oldSelection);
	}

}
