/*
 * Divider row with no views of its own; taps still reach onViewHolderClick through the base class.
 */
package cn.dorvemex.android.babyplan.ui.settings.ViewHolder;

import android.view.View;

public class SettingSeparatorViewHolder extends SettingViewHolder {

    public SettingSeparatorViewHolder(View itemView, SettingViewHolderListener listener) {
        super(itemView, listener);
    }
}
