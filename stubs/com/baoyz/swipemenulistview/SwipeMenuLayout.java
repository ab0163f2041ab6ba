// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), written for this project.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list row: the adapter's view across the full width, its menu laid out just past the right
 * edge. Swiping scrolls the row left so the menu slides into view.
 */
class SwipeMenuLayout extends ViewGroup {
	private View content;
	private final LinearLayout menuView;
	int position;

	SwipeMenuLayout(Context context, View content, SwipeMenu menu, final SwipeMenuListView list) {
		super(context);
		this.content = content;
		addView(content);
		menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItems().get(i);
			TextView button = new TextView(context);
			button.setGravity(Gravity.CENTER);
			button.setBackground(item.background);
			button.setText(item.title);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
			button.setTextColor(item.titleColor);
			final int index = i;
			final SwipeMenu itemMenu = menu;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					list.onMenuItemClick(SwipeMenuLayout.this, itemMenu, index);
				}
			});
			menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
		}
		addView(menuView);
	}

	View getContentView() {
		return content;
	}

	void setContentView(View view) {
		if (view != content) {
			removeView(content);
			content = view;
			addView(content, 0);
		}
	}

	int menuWidth() {
		int width = 0;
		for (int i = 0; i < menuView.getChildCount(); i++) {
			width += ((LinearLayout.LayoutParams) menuView.getChildAt(i).getLayoutParams()).width;
		}
		return width;
	}

	/** Shows offset pixels of the menu (0 closed, menuWidth open). */
	void swipeTo(int offset) {
		scrollTo(Math.max(0, Math.min(menuWidth(), offset)), 0);
	}

	boolean isOpen() {
		return getScrollX() > 0;
	}

	void open() {
		swipeTo(menuWidth());
	}

	void close() {
		swipeTo(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams lp = content.getLayoutParams();
		int childHeightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
		int height = content.getMeasuredHeight();
		menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		content.layout(0, 0, width, content.getMeasuredHeight());
		menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
	}
}
