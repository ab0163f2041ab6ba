/*
 * Ordinary settings row that finds its icon, title, detail icon, arrow and separator views once in
 * the constructor, so the adapter can set or hide each part per item without repeating the
 * lookups.
 */
package cn.dorvemex.android.babyplan.ui.settings.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.R;

public class SettingNormalViewHolder extends SettingViewHolder {

    public ImageView iconImageView;
    public TextView titleTextView;
    public ImageView detailIconImageView;
    public ImageView arrowImageView;
    /**
     * Kept as a plain View rather than an ImageView, since the code only needs to show or hide the
     * divider.
     */
    public View separator;

    public SettingNormalViewHolder(View itemView, SettingViewHolderListener listener) {
        super(itemView, listener);
        this.iconImageView = (ImageView) itemView.findViewById(R.id.setting_icon);
        this.titleTextView = (TextView) itemView.findViewById(R.id.setting_title);
        this.detailIconImageView = (ImageView) itemView.findViewById(R.id.setting_detail_icon);
        this.arrowImageView = (ImageView) itemView.findViewById(R.id.setting_arrow);
        this.separator = itemView.findViewById(R.id.setting_separator);
    }
}
