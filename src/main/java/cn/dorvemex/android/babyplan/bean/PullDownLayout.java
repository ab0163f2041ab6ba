/*
 * A vertical layout that wraps a ScrollOverListView and a tappable footer, and turns the list's
 * scroll-over callbacks into refresh and load-more requests sent to an OnPullDownListener with the
 * list id. Load-more starts on a footer tap, or on a pull-up at the bottom when auto-fetch is on
 * and the items overflow the screen. mIsFetchMoreing blocks a second request until notifyDidMore
 * posts its reset. Refresh fires on finger-up or firstRefresh when the list's canRefleash flag is
 * set, and refreshComplete posts its end. Only the (Context, int) constructor builds the list and
 * footer.
 */
package cn.dorvemex.android.babyplan.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.R;

public class PullDownLayout extends LinearLayout implements
		ScrollOverListView.OnScrollOverListener {

	private String TAG = "dev-PullDownLayout";

	private ScrollOverListView mListView;
	private LinearLayout mFooterView;

	private TextView mFooterTextView;
	private ProgressBar mFooterLoadingView;

	/**
	 * Zero makes the distance test in onMotionMove pass for any move, so it returns false whenever
	 * mIsPullUpDone is false.
	 */
	private static final int START_PULL_DEVIATION = 0;

	private static final int WHAT_DID_REFRESH = 3;
	private static final int WHAT_DID_MORE = 5;

	private boolean mIsPullUpDone;
	private boolean mEnableAutoFetchMore;
	private boolean isfootViewShow;
	private OnPullDownListener mOnPullDownListener;
	/**
	 * True from the start of a load-more until WHAT_DID_MORE resets it; while set, footer taps and
	 * pull-ups start no new request.
	 */
	private boolean mIsFetchMoreing;
	private float mMotionDownLastY;

	/**
	 * Set by the list through onListViewSetPullUpMore and cleared by onListViewDoPullUpMore when
	 * it starts a load.
	 */
	private boolean mPullUpToMore;
	private int listId = -1;

	/**
	 * Routing the resets through this handler lets notifyDidMore and refreshComplete be called
	 * from a worker thread, since views change only on the looper of the thread that created the
	 * layout.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case WHAT_DID_REFRESH:
				mListView.onRefreshComplete();
				break;
			case WHAT_DID_MORE:
				mIsFetchMoreing = false;
				mFooterTextView.setText("更多信息");
				mFooterLoadingView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	public void notifyDidMore() {
		mUIHandler.sendEmptyMessage(WHAT_DID_MORE);
	}
	public void refreshComplete() {
		mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
	}

	public interface OnPullDownListener {

		public void onRefresh(int listId);
		public void onMore(int listId);

	}

	public void setOnPullDownListener(OnPullDownListener onPullDownListener) {
		mOnPullDownListener = onPullDownListener;
	}

	public ListView getListView() {
		return mListView;
	}

	public ScrollOverListView getScrollOverListView() {
		return mListView;
	}

	public PullDownLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * count reaches the list's setBottomPosition only when enabling; either way the spinner is
	 * hidden, and the flag also feeds getFootViewIsShow.
	 */
	public void enableAutoFetchMore(boolean enable, int count) {
		if (enable) {
			mListView.setBottomPosition(count);

			mFooterLoadingView.setVisibility(View.GONE);
		} else {
			mFooterTextView.setText("更多信息");
			mFooterLoadingView.setVisibility(View.GONE);
		}
		mEnableAutoFetchMore = enable;
		isfootViewShow = enable;

	}

	public boolean getFootViewIsShow() {

		return isfootViewShow;
	}

	public PullDownLayout(Context context,int listId) {
		super(context);
		initHeaderViewAndFooterViewAndListView(context,listId);
	}

	private void initHeaderViewAndFooterViewAndListView(Context context,int listId) {
		this.listId = listId;
		
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// Footer
		mFooterView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.pulldown_footer, null);
		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (ProgressBar) mFooterView
				.findViewById(R.id.pulldown_footer_loading);

		mFooterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsFetchMoreing) {
					mIsFetchMoreing = true;
					mFooterTextView.setText("正在加载...");
					mFooterLoadingView.setVisibility(View.VISIBLE);
					mOnPullDownListener.onMore(listId);
				}
			}
		});
		mListView = new ScrollOverListView(context);
		mListView.setOnScrollOverListener(this);

		mListView.setCacheColorHint(0);
		mListView.setListId(listId);
		addView(mListView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// A no-op default, so footer taps and pull callbacks before setOnPullDownListener call
		// nothing instead of a null listener.
		mOnPullDownListener = new OnPullDownListener() {

			@Override
			public void onMore(int listId) {

			}

			@Override
			public void onRefresh(int listId) {

			}
		};

		mListView.addFooterView(mFooterView);
	}

	/**
	 * Example: 20 items plus 1 footer, first visible 0, last visible 9 gives 9 - 1 = 8, so 9
	 * visible against 20, and the result is true; with 5 items all shown, 5 visible against 5
	 * gives false.
	 */
	private boolean isFillScreenItem() {
		int firstVisPos = mListView.getFirstVisiblePosition();
		int lastVisPos = mListView.getLastVisiblePosition()
				- mListView.getFooterViewsCount();
		int visItemCount = lastVisPos - firstVisPos + 1;
		int allItemCount = mListView.getCount() - mListView.getFooterViewsCount();

		return visItemCount < allItemCount ? true : false;
	}

	// ScrollOverListView.OnScrollOverListener
	@Override
	public boolean onListViewTopAndPullDown(int delta) {
		// Every pull at the top is accepted; whether it refreshes is decided by the list's
		// canRefleash flag at finger-up.
		return true;
	}

	public boolean onListViewSetPullUpMore(boolean value) {
		mPullUpToMore = value;
		return false;
	}

	/**
	 * Starts a load only if auto-fetch is on, no load is running, the list has flagged a pull-up
	 * and the items overflow the screen; returns true just when a load was started.
	 */
	@Override
	public boolean onListViewDoPullUpMore(int delta) {
		boolean firstFill = false;
		if (mEnableAutoFetchMore && !mIsFetchMoreing && mPullUpToMore) {
			firstFill = isFillScreenItem();
			if (firstFill) {
				mPullUpToMore = false;
				mIsFetchMoreing = true;
				mFooterTextView.setText("正在加载...");
				mFooterLoadingView.setVisibility(View.VISIBLE);
				mOnPullDownListener.onMore(listId);
			}

		}
		return firstFill;
	}

	@Override
	public boolean onMotionDown(MotionEvent ev) {
		// Each new press clears the pull-up state and records where the finger went down, the
		// origin for the distance in onMotionMove.
		mIsPullUpDone = false;
		mMotionDownLastY = ev.getRawY();
		return false;
	}

	@Override
	public boolean onMotionMove(MotionEvent ev, int delta) {
		boolean shouldPullDown = true;
		if (!mIsPullUpDone) {
			int absMotionY = (int) Math.abs(ev.getRawY() - mMotionDownLastY);
			if (absMotionY >= START_PULL_DEVIATION) {
				shouldPullDown = false;
			}
		}
		return shouldPullDown;
	}

	/**
	 * The listId passed by the list is forwarded, not the field; clearing canRefleash first keeps
	 * one gesture from firing two refreshes.
	 */
	@Override
	public boolean onMotionUp(MotionEvent ev, int listId) {
		if (mListView.canRefleash) {
			mListView.canRefleash = false;
			mOnPullDownListener.onRefresh(listId);
		}
		return false;
	}

	public void setHideHeader() {
		mListView.showRefresh = false;
	}

	public void setShowHeader() {
		mListView.showRefresh = true;
	}

	public void setHideFooter() {
		mFooterView.setVisibility(View.GONE);
		mFooterTextView.setVisibility(View.GONE);
		mFooterLoadingView.setVisibility(View.GONE);
		// The count is ignored when disabling.
		enableAutoFetchMore(false, 1);
	}

	public void setShowFooter() {
		mFooterView.setVisibility(View.VISIBLE);
		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterLoadingView.setVisibility(View.VISIBLE);
		// enableAutoFetchMore hides the spinner again, so only the footer text stays visible.
		enableAutoFetchMore(true, 1);
	}

	/**
	 * The list decides whether to set canRefleash when it shows its header; the refresh fires only
	 * if it did.
	 */
	public void firstRefresh() {

		mListView.firstShowRefresh();
		if(mListView.canRefleash){
			mListView.canRefleash = false;
			mOnPullDownListener.onRefresh(listId);
		}
	}
}
