/*
 * Saves and loads timed orders in the shared chat database, one row per order name. The start-time
 * and repeat lists are written as JSON arrays with Gson and parsed back through a List<String>
 * type token. getOrder never returns null: a name without a row yields a bean with empty lists and
 * the duration left unset.
 */
package cn.dorvemex.timchat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dorvemex.android.babyplan.bean.SavingOrderBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Timed orders saved on the phone, one per order name; the lists are stored as JSON.
 */
public class OrderDao {
    /**
     * Captures the generic List<String> type, which erasure hides from a class literal, for
     * fromJson.
     */
    private static final Type STRINGS = new TypeToken<List<String>>() {}.getType();
    private final DbOpenHelper helper;
    private final Gson gson = new Gson();

    public OrderDao(Context context) {
        helper = DbOpenHelper.getInstance(context);
    }

    /** The saved order, or an empty one (no times, no repeats, duration 0) if none was saved. */
    public SavingOrderBean getOrder(String name, Context context) {
        SavingOrderBean bean = new SavingOrderBean();
        bean.setOrderName(name);
        // Empty lists are set first, so a missing row still gives callers non-null lists.
        bean.setStartTime(new ArrayList<String>());
        bean.setRepeats(new ArrayList<String>());
        Cursor cursor = helper.getReadableDatabase().query(DbOpenHelper.TABLE_ORDER,
                new String[]{"duration", "start_times", "repeats"}, "name = ?", new String[]{name}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                bean.setDuration(cursor.getInt(0));
                // The stored text came from toJson on a non-null list, so it parses back to a
                // list; for example ["a","b"] gives two elements.
                bean.setStartTime(gson.<List<String>>fromJson(cursor.getString(1), STRINGS));
                bean.setRepeats(gson.<List<String>>fromJson(cursor.getString(2), STRINGS));
            }
        } finally {
            cursor.close();
        }
        return bean;
    }

    public void saveOrder(SavingOrderBean bean, Context context) {
        ContentValues values = new ContentValues();
        values.put("name", bean.getOrderName());
        values.put("duration", bean.getDuration());
        // A null list is written as [] so that getOrder never has to parse null text.
        values.put("start_times", gson.toJson(bean.getStartTime() == null ? new ArrayList<String>() : bean.getStartTime()));
        values.put("repeats", gson.toJson(bean.getRepeats() == null ? new ArrayList<String>() : bean.getRepeats()));
        helper.getWritableDatabase().insertWithOnConflict(DbOpenHelper.TABLE_ORDER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
