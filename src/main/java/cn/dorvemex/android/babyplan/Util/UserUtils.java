/*
 * Resolves display nicknames for chat ids, with the app's private nickname preferences taking
 * priority. The lookup falls back to the TIMHelper contact map. The two-argument form can also
 * fall back to the signed-in user's own nickname. setShowNick writes the preference entry that
 * both lookups read first.
 */
package cn.dorvemex.android.babyplan.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.bean.ChatUserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.timchat.TIMHelper;

public class UserUtils {
    /**
     * Name of the SharedPreferences file, keyed by chat id, that holds locally set nicknames.
     */
    private static final String PREFERENCES_NICKNAME = "cn.dorvemex.android.babyplan.nickname";

    /**
     * Lookup order is stored preference, then a non-empty contact nickname, else an empty string;
     * the result is never null from this method.
     */
    public static String getShowNick(String hxid) {
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences(PREFERENCES_NICKNAME, Context.MODE_PRIVATE);
        String showName = sharedPreferences.getString(hxid, null);
        if (StringUtils.isEmpty(showName)) {
            Map<String, ChatUserInfo> contactList = TIMHelper.getInstance().getAllUser();
            ChatUserInfo userInfo = contactList.get(hxid);
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickname())) {
                showName = userInfo.getNickname();
            } else {
                showName = "";
            }
        }
        return showName;
    }

    /**
     * The preferences are read through the application context, not the context passed in, which
     * is used only for the signed-in user fallback.
     */
    public static String getShowNick(Context context, String hxid) {
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences(PREFERENCES_NICKNAME, Context.MODE_PRIVATE);
        String showName = sharedPreferences.getString(hxid, null);
        if (StringUtils.isEmpty(showName)) {
            Map<String, ChatUserInfo> contactList = TIMHelper.getInstance().getAllUser();
            ChatUserInfo userInfo = contactList.get(hxid);
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickname())) {
                showName = userInfo.getNickname();
            } else {
                UserInfo userInfoDB = UserInfo.getUserInfo(context);
                // The own-user fallback applies only when hxid equals the signed-in user's
                // hxusername; any other unknown id gives an empty string.
                if (userInfoDB.getHxusername().equals(hxid)) {
                    showName = userInfoDB.getmNickName();
                } else {
                    showName = "";
                }
            }
        }
        return showName;
    }

    public static void setShowNick(Context context, String hxid, String nick) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NICKNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(hxid, nick);
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        editor.apply();
    }
}
