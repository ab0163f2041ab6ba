/*
 * Makes an audio file the device's default ringtone, notification sound, alarm, or all three.
 * setVoice finds the file's MediaStore row by its path and sets the matching IS_* flags on that
 * row. It then builds a content URI from the row's ID and passes it to RingtoneManager as the new
 * default. The file must already be indexed by MediaStore; a path with no matching row returns
 * false and changes nothing.
 */
package cn.dorvemex.android.babyplan.common;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * 功能描述：<br>
 * 设置铃声的功能 要把文件的信息插入到数据库然后才可以去设置。<br>
 *
 */
public class Ringtone {
    /**
     * Type codes for setVoice; each selects which flags are written and which RingtoneManager type
     * is set.
     */
    public static final int RINGTONE = 0;
    public static final int NOTIFICATION = 1;
    public static final int ALARM = 2;
    public static final int ALL = 3;
    private Context context;

    public Ringtone(Context context) {
        this.context = context;
    }

    /**
     * 设置手机铃声
     * 需要用户的铃声信息保存到数据库才能去设置，否则设置不了
     * 出错或数据库中没有该文件时返回false，否则返回true
     */
    public boolean setVoice(String voicepath, int type) {
        ContentValues cv = new ContentValues();
        // getContentUriForPath picks the internal or external audio table from the path, so the
        // query and the update below both target the table that holds the file.
        Uri cont = MediaStore.Audio.Media.getContentUriForPath(voicepath);// 根据路径获得 ANDROID URI
        Log.i("Ringtone", "--1-----uri = " + cont);
        // Matches on the DATA column, which holds the absolute file path, so voicepath must equal
        // the stored path exactly. The null projection returns every column, and column 0 is
        // treated below as the row ID.
        Cursor cursor = context.getContentResolver().query(cont, null, MediaStore.MediaColumns.DATA + "=?", new String[]{voicepath}, null);
        Log.i("Ringtone", "--1-----cursor.size =" + cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {
            if (!cursor.moveToFirst() || cursor.getCount() <= 0) {
                return true;
            } else {
                // Parsed later by Long.valueOf; a non-numeric value ends in NumberFormatException
                // and a false result.
                String curId = cursor.getString(0);
                Log.i("Ringtone", "--1-----_id = " + curId);
                // IS_MUSIC is cleared in every case. A type outside 0 to 3 writes no flags here
                // and sets no default below.
                switch (type) {
                    case RINGTONE: // 铃声
                        cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        cv.put(MediaStore.Audio.Media.IS_ALARM, false);
                        cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        break;
                    case NOTIFICATION:// 短信
                        cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        cv.put(MediaStore.Audio.Media.IS_ALARM, false);
                        cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        break;
                    case ALARM:// 闹钟
                        cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        cv.put(MediaStore.Audio.Media.IS_ALARM, true);
                        cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        break;
                    case ALL:// 全部
                        cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        cv.put(MediaStore.Audio.Media.IS_ALARM, true);
                        cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        break;
                }

                Uri newUri;
                try {
                    Log.i("Ringtone", "--2-----_id = " + curId);
                    this.context.getContentResolver().update(cont, cv, MediaStore.MediaColumns.DATA + "=?", new String[]{voicepath});
                    newUri = ContentUris.withAppendedId(cont, Long.valueOf(curId));

                    Log.i("Ringtone", "--3-----_id = " + curId);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return false;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return false;
                }
                // Each type maps to the RingtoneManager default of the same kind, and ALL maps to
                // TYPE_ALL.
                switch (type) {
                    case RINGTONE:
                        RingtoneManager.setActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_RINGTONE, newUri);
                        break;
                    case NOTIFICATION:
                        RingtoneManager.setActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                        break;
                    case ALARM:
                        RingtoneManager.setActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_ALARM, newUri);
                        break;
                    case ALL:
                        RingtoneManager.setActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_ALL, newUri);
                        break;

                }
            }
        } else {
            return false;
        }
        return true;
    }
}
