/*
 * Lets a caller push list changes to a view, whole-list or by position and range, in the same
 * shape as RecyclerView.Adapter's notify calls.
 */
package cn.dorvemex.android.babyplan.ui.common.view;

public interface IRecycleView {

    void notifyDataSetChanged();

    void notifyItemChanged(int pos);

    void notifyItemInserted(int position);

    void notifyItemRemoved(int position);

    void notifyItemRangeChanged(int positionStart, int itemCount);

    void notifyItemRangeInserted(int positionStart, int itemCount);

    void notifyItemRangeRemoved(int positionStart, int itemCount);

}
