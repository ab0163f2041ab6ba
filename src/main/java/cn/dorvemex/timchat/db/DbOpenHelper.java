/*
 * Keeps one process-wide SQLite helper over the chat database, so every DAO shares the same
 * connection. getInstance creates it on first use, onCreate builds the three tables on a fresh
 * install, and closeDB closes the database but keeps the instance, so later reads and writes
 * reopen it.
 */
package cn.dorvemex.timchat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat layer's local database: friend requests, their unread counts and saved timed orders.
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "timchat.db";
    private static final int DB_VERSION = 1;
    private static DbOpenHelper instance;

    static final String TABLE_INVITE = "invite_message";
    static final String TABLE_UNREAD = "unread_count";
    static final String TABLE_ORDER = "saving_order";

    private DbOpenHelper(Context context) {
        // Holding the application context rather than the caller's keeps the singleton from
        // pinning a screen.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbOpenHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table's primary key makes the DAOs' CONFLICT_REPLACE inserts overwrite rather than
        // add: one row per sender, per follow flag and per order name.
        db.execSQL("CREATE TABLE " + TABLE_INVITE + " (sender TEXT PRIMARY KEY, wording TEXT, time INTEGER, status TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_UNREAD + " (is_follow INTEGER PRIMARY KEY, count INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_ORDER + " (name TEXT PRIMARY KEY, duration INTEGER, start_times TEXT, repeats TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Closes the database (at logout); the next DAO call opens it again. */
    public static synchronized void closeDB() {
        if (instance != null) {
            instance.close();
        }
    }
}
