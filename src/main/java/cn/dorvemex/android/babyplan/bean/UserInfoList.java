/*
 * Keeps the current account name and a list of account names, most recent first, in one shared
 * preferences file, through a single instance per process that BpPrefsKeeper reads and writes.
 * save joins the list with commas, and restore splits it again and drops empty pieces. setUser
 * moves a changed name to the front. deleteUser() only clears the current name, and
 * deleteUser(String) removes a name from the list.
 */
package cn.dorvemex.android.babyplan.bean;

import android.content.SharedPreferences;

import cn.dorvemex.android.babyplan.Util.StringUtils;

import java.util.ArrayList;

public class UserInfoList implements
        BpPrefsKeeper.BpPrefsKeepable {
    private static final String TAG = "lqn-"
            + UserInfoList.class.getSimpleName();
    /** 保存用户信息  */
    private static final String USERINFO_PREFS_NAME="babyplan_userlist";
    private static final String USER="user";
    private static final String USER_LIST="user_list";
    private static UserInfoList mInstance = null;
    private String mUser = null;
    private ArrayList<String> mUserList = new ArrayList<String>();

    private UserInfoList() {
    }

    public static UserInfoList getInstance() {
        if (mInstance == null) {
            mInstance = new UserInfoList();
        }

        return mInstance;
    }


    @Override
    public void save(SharedPreferences.Editor editor) {
        // For example, ["b", "a"] is written as "b,a,"; the trailing comma gives an empty piece
        // that getSaveAccount skips.
        editor.putString(USER, mUser);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mUserList.size(); i++) {
            sb.append(mUserList.get(i)).append(",");
        }
        editor.putString(USER_LIST, sb.toString());
    }

    @Override
    public void restore(SharedPreferences prefs) {
        mUserList = getSaveAccount(prefs);
        mUser = prefs.getString(USER, null);
    }

    @Override
    public String getPrefsName() {
        return USERINFO_PREFS_NAME;
    }

    /**
     * The list changes only when a non-null name differs from the current one; null clears the
     * current name and leaves the list as it is.
     */
    public void setUser(String mUser) {
        if (mUser !=null && !mUser.equals(this.mUser)) {
            mUserList = saveAccount(true, mUser);
        }
        this.mUser = mUser;
    }

    public String getUser() {
        return mUser;
    }

    public void deleteUser() {
        mUser = null;
    }

    public void deleteUser(String mUser) {
        mUserList = saveAccount(false, mUser);
    }

    public ArrayList<String> getUserList() {
        if (mUserList == null) {
            mUserList = new ArrayList<String>();
        }
        return mUserList;
    }

    /**
     * Removes every copy of the name, then puts it at the front only when saving a non-empty name.
     * Example: [a, b] with save b gives [b, a], and a delete of b gives [a].
     */
    public ArrayList<String> saveAccount(Boolean isSave, String userName) {
        if (mUserList == null) {
            mUserList = new ArrayList<String>();
        }
        if (mUserList.contains(userName)) {
            while (mUserList.remove(userName));
        }
        if (isSave&&!StringUtils.isEmpty(userName)) {
            mUserList.add(0, userName);
        }
        return mUserList;
    }

    /**
     * A missing key gives an empty list, and empty pieces between commas are dropped.
     */
    private ArrayList<String> getSaveAccount(SharedPreferences sp) {
        ArrayList<String> mOriginalValues = new ArrayList<String>();
        String saveAccount = sp.getString(USER_LIST, null);

        if (saveAccount != null) {
            String[] accountArrays = saveAccount.split(",");
            if (accountArrays != null) {
                for (int i = 0; i < accountArrays.length; i++) {
                    if (!StringUtils.isEmpty(accountArrays[i])) {
                        mOriginalValues.add(accountArrays[i]);
                    }
                }
            }
        }
        return mOriginalValues;
    }

}
