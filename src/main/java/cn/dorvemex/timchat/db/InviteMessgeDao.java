/*
 * Stores friend requests keyed by sender, and two unread counters keyed by a follow flag, in the
 * shared chat database. Every write replaces the row with the same key, so repeated saves
 * overwrite instead of adding rows.
 */
package cn.dorvemex.timchat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dorvemex.im.model.message.FriendMessage;

/**
 * Friend requests received, one row per sender, and the unread counts of requests and follow
 * messages.
 */
public class InviteMessgeDao {
    private final DbOpenHelper helper;

    public InviteMessgeDao(Context context) {
        helper = DbOpenHelper.getInstance(context);
    }

    /** Keeps the newest request of each sender. */
    public void saveMessage(FriendMessage message) {
        ContentValues values = new ContentValues();
        values.put("sender", message.getSender());
        // A request without an item is stored with empty wording rather than null.
        values.put("wording", message.getItem() == null ? "" : message.getItem().getAddWording());
        values.put("time", message.getTimestamp().getTime());
        // The status is stored as its enum constant's name, or as SQL NULL when absent.
        values.put("status", message.getStatus() == null ? null : message.getStatus().name());
        helper.getWritableDatabase().insertWithOnConflict(DbOpenHelper.TABLE_INVITE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int getUnreadMessagesCount(boolean isFollow) {
        Cursor cursor = helper.getReadableDatabase().query(DbOpenHelper.TABLE_UNREAD, new String[]{"count"},
                "is_follow = ?", new String[]{isFollow ? "1" : "0"}, null, null, null);
        try {
            // A missing row reads as 0, so a flag that was never saved counts as no unread
            // messages.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void saveUnreadMessageCount(int count, boolean isFollow) {
        ContentValues values = new ContentValues();
        // is_follow is the primary key, so true and false each keep at most one count row.
        values.put("is_follow", isFollow ? 1 : 0);
        values.put("count", count);
        helper.getWritableDatabase().insertWithOnConflict(DbOpenHelper.TABLE_UNREAD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
