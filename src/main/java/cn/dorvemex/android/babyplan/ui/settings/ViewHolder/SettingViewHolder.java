/*
 * Base holder for every settings row: it makes the whole item view clickable and forwards each
 * tap, as the holder's adapter position, to the shared listener. Subclasses can bypass this by
 * overriding onClick.
 */
package cn.dorvemex.android.babyplan.ui.settings.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private SettingViewHolderListener mListener;

    public interface SettingViewHolderListener {

        void onViewHolderClick(int position);
    }

    public SettingViewHolder(View itemView, SettingViewHolderListener listener) {
        super(itemView);
        itemView.setOnClickListener(this);
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        mListener.onViewHolderClick(getAdapterPosition());
    }
}
