package cn.dorvemex.timchat.db;

import android.content.Context;

/**
 * Opens the chat database for a screen; the contacts themselves are kept by TIMHelper.
 */
public class UserDao {
    private final DbOpenHelper helper;

    public UserDao(Context context) {
        helper = DbOpenHelper.getInstance(context);
    }
}
