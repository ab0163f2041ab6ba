/*
 * Gives the app's storage folders under a hidden .babyplan folder on external storage. Each path
 * string is built once when the class loads. Most getters create the folder tree on demand and
 * return null if that fails, so callers must check for null. getHeadPath returns its path without
 * creating anything.
 */
package cn.dorvemex.android.babyplan.Util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class PathUtils {
    private static final String TAG = PathUtils.class.getSimpleName();

    private static final String APP_DIR_NAME = ".babyplan";
    /**
     * Resolved once at class load; a change of external storage state later is not reflected in
     * these strings.
     */
    private static String downLoadPath = Environment.getExternalStorageDirectory() + File.separator + APP_DIR_NAME + File.separator + "DownFile";
    private static String msgPath = Environment.getExternalStorageDirectory() + File.separator + APP_DIR_NAME + File.separator + ".MSG";
    private static String chatImageCachePath = Environment.getExternalStorageDirectory() + File.separator + APP_DIR_NAME + File.separator + "ImageCache";
    private static String cachePath = Environment.getExternalStorageDirectory() + File.separator + APP_DIR_NAME + File.separator + "Cache";
    /**
     * Unlike the other paths this one ends with a separator, so callers can append a file name
     * directly.
     */
    private static String cacheCommonPath = cachePath + File.separator + "Common" + File.separator;
    private static String headPath = Environment.getExternalStorageDirectory() + File.separator + APP_DIR_NAME + File.separator + ".Head";

    /**
     * Audio and image caches sit under cachePath/message; mkdirs builds the missing parents along
     * the way.
     */
    private static String audioCachePath = cachePath + File.separator + "message" + File.separator + "audio";
    private static String imageCachePath = cachePath + File.separator + "message" + File.separator + "image";

    /**
     * Returns true when something already exists at the path, even a plain file, or when mkdirs
     * creates it; returns false only when creation fails.
     */
    private static boolean createPathIfNeeds(String folderPath) {
        boolean result = true;
        File file = new File(folderPath);
        if (file.exists()) {
            Log.d(TAG, "file at path=" + folderPath + " is already existed.");
        } else {
            Log.d(TAG, "file at path=" + folderPath + " does not existed.");
            if (file.mkdirs()) {
                Log.d(TAG, "Creates file at path=" + folderPath + " success.");
            } else {
                Log.e(TAG, "Creates file at path=" + folderPath + " fail.");
                result = false;
            }
        }
        return result;
    }

    public static String getDownLoadPath() {
        // Null here means the folder could not be created; the check runs on every call, so a
        // folder deleted later is recreated.
        return createPathIfNeeds(downLoadPath) ? downLoadPath : null;
    }

    public static String getMsgPath() {
        return createPathIfNeeds(msgPath) ? msgPath : null;
    }

    public static String getChatImageCachePath() {
        return createPathIfNeeds(chatImageCachePath) ? chatImageCachePath : null;
    }

    public static String getCachePath() {
        return createPathIfNeeds(cachePath) ? cachePath : null;
    }

    public static String getCacheCommonPath() {
        return createPathIfNeeds(cacheCommonPath) ? cacheCommonPath : null;
    }

    public static String getAudioCachePath() {
        return createPathIfNeeds(audioCachePath) ? audioCachePath : null;
    }

    public static String getImageCachePath() {
        return createPathIfNeeds(imageCachePath) ? imageCachePath : null;
    }

    public static String getHeadPath() {
        // No existence check or creation here, so the folder may be absent when the caller writes
        // to it.
        return headPath;
    }

}
