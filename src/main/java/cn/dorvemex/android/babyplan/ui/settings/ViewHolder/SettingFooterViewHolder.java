/*
 * Footer row of the settings list that sends taps on its logout button to the listener's
 * onClickLogoutBtn. Because it overrides onClick, taps elsewhere on the row also reach this method
 * and are ignored, so they never reach onViewHolderClick.
 */
package cn.dorvemex.android.babyplan.ui.settings.ViewHolder;

import android.view.View;

import cn.dorvemex.android.babyplan.R;

public class SettingFooterViewHolder extends SettingViewHolder {

    public SettingFooterViewHolder(View itemView, FooterViewHolderListener listener) {
        super(itemView, listener);
        itemView.findViewById(R.id.logout_btn).setOnClickListener(this);
        this.footerViewHolderListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.logout_btn && footerViewHolderListener != null) {
            footerViewHolderListener.onClickLogoutBtn();
        }
    }

    public interface FooterViewHolderListener extends SettingViewHolderListener {

        void onClickLogoutBtn();
    }

    FooterViewHolderListener footerViewHolderListener;
}
