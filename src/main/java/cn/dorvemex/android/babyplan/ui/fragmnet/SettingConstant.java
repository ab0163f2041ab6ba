/*
 * Builds the ordered rows of a settings screen: a header with the user's nickname, account and
 * avatar, icon rows, separator rows and a footer. Each row class passes its layout resource to
 * SettingItem, and that layout id is the key an adapter can switch on to inflate the right view.
 * The list is rebuilt from UserInfo on every call, so it reflects the currently followed baby.
 */
package cn.dorvemex.android.babyplan.ui.fragmnet;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SettingConstant {

    /**
     * Row order is fixed, for example the followed-baby row is always at index 1 and the first
     * separator at index 2. Anything that reads rows by position must change together with this
     * list.
     */
    static List<SettingItem> getSettingItems(Context context) {
        List<SettingItem> settingItems = new ArrayList<>();

        UserInfo userInfo = UserInfo.getUserInfo(context);
        settingItems.add(new HeaderSettingItem(userInfo.getmNickName(), userInfo.getmUserName(), userInfo.getmAvatarUrl()));
        BabyInfo regardBaby = userInfo.getRegardBaby();
        // When no baby is followed, the row gets a null detail avatar rather than failing on the
        // missing BabyInfo.
        String regardBabyAvatar = regardBaby != null ? regardBaby.getAvatar() : null;
        settingItems.add(new NormalSettingItem(R.drawable.icon_setting_following_baby, "关注的宝宝帐号", regardBabyAvatar, true, false));
        settingItems.add(new SeparatorSettingItem());
        settingItems.add(new NormalSettingItem(R.drawable.icon_setting_version_update, "版本更新", null, false, true));
        settingItems.add(new NormalSettingItem(R.drawable.icon_setting_help, "帮助", null, true, true));
        settingItems.add(new NormalSettingItem(R.drawable.icon_setting_notification, "新消息提醒", null, true, false));
        settingItems.add(new SeparatorSettingItem());
        settingItems.add(new NormalSettingItem(R.drawable.icon_setting_modify_psw, "修改密码", null, true, true));
        settingItems.add(new NormalSettingItem(R.drawable.icon_setting_clean_cache, "清除缓存数据", null, false, true));
        settingItems.add(new NormalSettingItem(R.drawable.icon_setting_clean_chat_history, "清空聊天记录", null, false, false));
        settingItems.add(new FooterSettingItem());

        return settingItems;
    }

    /**
     * viewType stores a layout resource id, not a small index, so each subclass's layout also
     * serves as its type key.
     */
    static class SettingItem {
        @LayoutRes
        int viewType;

        SettingItem(int viewType) {
            this.viewType = viewType;
        }
    }

    static class HeaderSettingItem extends SettingItem {
        String nickname;
        String account;
        String avatar;

        HeaderSettingItem(String nickname, String account, String avatar) {
            super(R.layout.item_setting_header);
            this.nickname = nickname;
            this.account = account;
            this.avatar = avatar;
        }

    }

    /**
     * The row carries only data: icon, title, an optional detail avatar URL, and flags for arrow
     * and separator display. For example, the version-update row is built with no arrow but with a
     * separator.
     */
    static class NormalSettingItem extends SettingItem {
        @DrawableRes
        int iconRes;
        String title;
        String detailAvatar;
        boolean showArrow;
        boolean showSeparator;

        NormalSettingItem(int iconRes, String title, String detailAvatar, boolean showArrow, boolean showSeparator) {
            super(R.layout.item_setting);
            viewType = R.layout.item_setting;
            this.iconRes = iconRes;
            this.title = title;
            this.detailAvatar = detailAvatar;
            this.showArrow = showArrow;
            this.showSeparator = showSeparator;
        }
    }

    static class SeparatorSettingItem extends SettingItem {

        SeparatorSettingItem() {
            super(R.layout.item_setting_separator);
        }
    }

    static class FooterSettingItem extends SettingItem {

        FooterSettingItem() {
            super(R.layout.item_setting_footer);
        }
    }

}
