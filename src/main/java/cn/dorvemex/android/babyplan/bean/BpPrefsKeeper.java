/*
 * Saves, loads and wipes objects that implement BpPrefsKeepable, each in the private
 * SharedPreferences file whose name the object supplies. write hands the object an editor to fill,
 * read hands it the preferences to load from, and clear empties the whole file.
 */
package cn.dorvemex.android.babyplan.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class BpPrefsKeeper {
  public interface BpPrefsKeepable {
    String getPrefsName();

    void save(SharedPreferences.Editor editor);

    void restore(SharedPreferences prefs);
  }

  private BpPrefsKeeper() {
  }

  public static void write(Context cx, BpPrefsKeepable v) {
    SharedPreferences prefs = cx.getSharedPreferences(v.getPrefsName(), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    v.save(editor);
    // apply updates the in-memory preferences at once and writes to disk in the background, so
    // write returns before the data is stored.
    editor.apply();
  }

  public static void read(Context cx, BpPrefsKeepable v) {
    // Any exception from opening the file or from the object's restore is logged and swallowed,
    // leaving the object partly restored.
    try {
      SharedPreferences prefs = cx.getSharedPreferences(v.getPrefsName(),
          Context.MODE_PRIVATE);
      v.restore(prefs);
    } catch (Exception e) {
      Log.e(v.getClass().getSimpleName(), "----read failed ");
      e.printStackTrace();
    }
  }

  public static void clear(Context cx, BpPrefsKeepable v) {
    try {
      SharedPreferences prefs = cx.getSharedPreferences(v.getPrefsName(),
          Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.clear();
      editor.apply();
    } catch (Exception e) {
      Log.e(v.getClass().getSimpleName(), "----clear failed ");
      e.printStackTrace();
    }
  }
}
