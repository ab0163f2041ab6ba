// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), written for this project.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The items behind one row, left to right. */
public class SwipeMenu {
	private final Context context;
	private final List<SwipeMenuItem> items = new ArrayList<>();

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
