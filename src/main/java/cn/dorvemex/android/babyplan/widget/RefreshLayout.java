/*
 * Lets this refresh layout also ask for more rows. On layout it finds its list child and listens
 * to that list's scrolling, and each scroll checks whether the last row is showing. Callers must
 * call setLoading(false) when their load ends.
 */
package cn.dorvemex.android.babyplan.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * Pull down to refresh, and a load-more call when its list is scrolled to its last row. The
 * load call comes once until setLoading(false); none comes while the layout is disabled.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    /** Told when the list reaches its end. */
    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener onLoadListener;
    private boolean loading;
    private AbsListView listView;
    private int scrollState = SCROLL_STATE_IDLE;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search repeats on every layout until a list child is found, so the listener is set
        // only once.
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof AbsListView) {
                    listView = (AbsListView) child;
                    listView.setOnScrollListener(this);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Kept so that onScroll can tell a scrolling list from one lying idle.
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 20 rows, first visible 12 and 8 visible, 12 + 8 >= 20 fires a load. An idle list
        // whose rows all fit from row 0 never fires.
        if (onLoadListener != null && isEnabled() && !loading && !isRefreshing() && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount
                && (firstVisibleItem > 0 || scrollState != SCROLL_STATE_IDLE)) {
            // Set before the call, so scroll events during onLoad do not fire again.
            loading = true;
            onLoadListener.onLoad();
        }
    }
}
