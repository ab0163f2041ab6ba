/*
 * Page-change listener contract that binds to a HackyViewPager, optionally at a start position,
 * refreshes itself and jumps to items.
 */
package cn.cyvitra;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(HackyViewPager view, int initialPosition);

    void setViewPager(HackyViewPager view);

    void notifyDataSetChanged();

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
