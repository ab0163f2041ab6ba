/*
 * Backs the persisted chat state with one private SharedPreferences file: three sync flags, the
 * chat account id and password, and three message alert switches, each under its own key. Flags
 * and switches are written with apply, which returns at once and writes in the background.
 * saveHXId and savePassword use commit, so their boolean reports whether the write succeeded.
 * closeDB only passes through to the database helper.
 */
package cn.dorvemex.timchat.model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dorvemex.timchat.db.DbOpenHelper;

/**
 * HXSDKModel on the app's shared preferences, plus the new-message notification, sound and
 * vibrate settings.
 */
public class DemoHXSDKModel extends HXSDKModel {
    private static final String PREFS = "cn.dorvemex.timchat.model";
    private static final String KEY_GROUPS = "groups_synced";
    private static final String KEY_CONTACTS = "contacts_synced";
    private static final String KEY_BLACKLIST = "blacklist_synced";
    private static final String KEY_ID = "hx_id";
    private static final String KEY_PWD = "hx_pwd";
    private static final String KEY_MSG_NOTIFICATION = "setting_msg_notification";
    private static final String KEY_MSG_SOUND = "setting_msg_sound";
    private static final String KEY_MSG_VIBRATE = "setting_msg_vibrate";

    private final SharedPreferences prefs;

    public DemoHXSDKModel(Context context) {
        // Every instance opens the same file by name, so values written through one are seen by
        // all the others.
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isGroupsSynced() {
        // All three sync flags default to false, so a fresh install reads as never synced.
        return prefs.getBoolean(KEY_GROUPS, false);
    }

    @Override
    public boolean isContactSynced() {
        return prefs.getBoolean(KEY_CONTACTS, false);
    }

    @Override
    public boolean isBacklistSynced() {
        return prefs.getBoolean(KEY_BLACKLIST, false);
    }

    @Override
    public void setGroupsSynced(boolean synced) {
        prefs.edit().putBoolean(KEY_GROUPS, synced).apply();
    }

    @Override
    public void setContactSynced(boolean synced) {
        prefs.edit().putBoolean(KEY_CONTACTS, synced).apply();
    }

    @Override
    public void setBlacklistSynced(boolean synced) {
        prefs.edit().putBoolean(KEY_BLACKLIST, synced).apply();
    }

    @Override
    public String getHXId() {
        // null means that no account has been saved yet.
        return prefs.getString(KEY_ID, null);
    }

    @Override
    public String getPwd() {
        return prefs.getString(KEY_PWD, null);
    }

    @Override
    public boolean saveHXId(String hxId) {
        // commit writes synchronously and returns false if the write fails.
        return prefs.edit().putString(KEY_ID, hxId).commit();
    }

    @Override
    public boolean savePassword(String pwd) {
        return prefs.edit().putString(KEY_PWD, pwd).commit();
    }

    public boolean getSettingMsgNotification() {
        // Notification and sound default to on, and vibrate (below) to off, until the user changes
        // them.
        return prefs.getBoolean(KEY_MSG_NOTIFICATION, true);
    }

    public void setSettingMsgNotification(boolean on) {
        prefs.edit().putBoolean(KEY_MSG_NOTIFICATION, on).apply();
    }

    public boolean getSettingMsgSound() {
        return prefs.getBoolean(KEY_MSG_SOUND, true);
    }

    public void setSettingMsgSound(boolean on) {
        prefs.edit().putBoolean(KEY_MSG_SOUND, on).apply();
    }

    public boolean getSettingMsgVibrate() {
        return prefs.getBoolean(KEY_MSG_VIBRATE, false);
    }

    public void setSettingMsgVibrate(boolean on) {
        prefs.edit().putBoolean(KEY_MSG_VIBRATE, on).apply();
    }

    /** Called at logout: closes the chat database. */
    public void closeDB() {
        DbOpenHelper.closeDB();
    }
}
