/*
 * Stores reminder settings in a private SharedPreferences file named "MummyOrder": a time set, a
 * week set and a duration, each kept separately for a get-up entry and a go-to-school entry. One
 * factory opens the file from a Context, and the other wraps a SharedPreferences passed in by the
 * caller. Every setter writes through apply(), which persists asynchronously but is visible at
 * once to getters on the same preferences. Getters return null for an unset set and 0 for an unset
 * duration.
 */
package cn.dorvemex.android.babyplan.ui.fragmnet;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class OrderPreference {

    private SharedPreferences preferences;
    /**
     * Set only by the Context constructor and null for instances built from a SharedPreferences.
     */
    private Context mContext;

    public static final String SHARED_PREFERENCE = "MummyOrder";
    public static final String TIME_SET_GETUP = "GetupTimeSet";
    public static final String WEEK_SET_GETUP = "GetupWeekSet";
    public static final String DURATION_GETUP = "GetupDuration";
    public static final String TIME_SET_GOTOSCHOOL = "GotoSchoolTimeSet";
    public static final String WEEK_SET_GOTOSCHOOL = "GotoSchoolWeekSet";
    public static final String DURATION_GOTOSCHOOL = "GotoSchoolDuration";


    private OrderPreference(Context context) {
        this.mContext = context;
        preferences = mContext.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
    }

    private OrderPreference(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static OrderPreference newInstance(Context context) {
        return new OrderPreference(context);
    }

    public static OrderPreference newInstance(SharedPreferences preferences) {
        return new OrderPreference(preferences);
    }

    public void setGetupTimeSet(Set<String> timeList){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(TIME_SET_GETUP, timeList);
        editor.apply();
    }

    public Set<String> getGetupTimeSet(){
        // Returns null until a set is stored. Android's SharedPreferences does not allow callers
        // to modify the returned set in place; store a new set through the setter instead.
        return preferences.getStringSet(TIME_SET_GETUP, null);
    }

    public void setGetupWeekSet(Set<String> weekList){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(WEEK_SET_GETUP, weekList);
        editor.apply();
    }

    public Set<String> getGetupWeekSet(){
        return preferences.getStringSet(WEEK_SET_GETUP, null);
    }

    public void setGetupDuration(int duration){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(DURATION_GETUP, duration);
        editor.apply();
    }

    public int getGetupDuration(){
        // 0 is returned when no duration is stored, so a stored 0 cannot be told apart from an
        // unset value.
        return preferences.getInt(DURATION_GETUP, 0);
    }

    public void setGotoSchoolTimeSet(Set<String> timeList){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(TIME_SET_GOTOSCHOOL, timeList);
        editor.apply();
    }

    public Set<String> getGotoSchoolTimeSet(){
        return preferences.getStringSet(TIME_SET_GOTOSCHOOL, null);
    }

    public void setGotoSchoolWeekSet(Set<String> weekList){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(WEEK_SET_GOTOSCHOOL, weekList);
        editor.apply();
    }

    public Set<String> getGotoSchoolWeekSet(){
        return preferences.getStringSet(WEEK_SET_GOTOSCHOOL, null);
    }

    public void setGotoSchoolDuration(int duration){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(DURATION_GOTOSCHOOL, duration);
        editor.apply();
    }

    public  int getGotoSchoolDuration(){
        return preferences.getInt(DURATION_GOTOSCHOOL, 0);
    }


}
