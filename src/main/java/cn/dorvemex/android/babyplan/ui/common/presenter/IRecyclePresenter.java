/*
 * Presenter able to fill a RecyclerView view holder for the item at a given adapter position.
 */
package cn.dorvemex.android.babyplan.ui.common.presenter;

import android.support.v7.widget.RecyclerView;

public interface IRecyclePresenter {
    void bindViewHolder(RecyclerView.ViewHolder holder, int position);
}
