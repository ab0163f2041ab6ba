/*
 * Header row of the settings list that looks up the nickname, account and avatar views once so the
 * adapter can fill them directly. Row taps still go through the base class to onViewHolderClick
 * with the adapter position.
 */
package cn.dorvemex.android.babyplan.ui.settings.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.R;

public class SettingHeaderViewHolder extends SettingViewHolder {

    public TextView nicknameTextView;
    public TextView accountTextView;
    public ImageView avatarImageView;

    public SettingHeaderViewHolder(View itemView, SettingViewHolderListener listener) {
        super(itemView, listener);

        this.nicknameTextView = (TextView) itemView.findViewById(R.id.setting_nickname_text);
        this.accountTextView = (TextView) itemView.findViewById(R.id.setting_account_text);
        this.avatarImageView = (ImageView) itemView.findViewById(R.id.setting_avatar);
    }
}
