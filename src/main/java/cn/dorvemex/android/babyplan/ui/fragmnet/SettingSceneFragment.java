/*
 * Builds the settings screen: onCreateView inflates the layout and calls init, which fills in each
 * settings row's label, "new" badge, detail text and click handler. A local broadcast receiver
 * then keeps the account row and the watched-baby row up to date. The badges and detail texts are
 * kept in two parallel five-slot arrays with the same indices: 0 version, 1 password, 2 help, 3
 * notification, 4 cache. Only slot 0 is ever shown or hidden in this class. Most rows clear the
 * host MainActivity's isBackForHome flag and then hand off to UIHelper. Three seconds after init,
 * the current user and the user list are written through BpPrefsKeeper.
 */
package cn.dorvemex.android.babyplan.ui.fragmnet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.CheckUpdate;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.BpPrefsKeeper;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfoList;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.common.WarnDialog;
import cn.dorvemex.android.babyplan.ui.MainActivity;
import cn.dorvemex.android.babyplan.widget.MyButton;
import cn.dorvemex.android.babyplan.widget.SwitchButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralatro.lee.AppUpdate.CheckImpl;

public class SettingSceneFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Public flag that mirrors the stored "forbidReport" property: 1 when the property is exactly
     * "1", otherwise 0. This class sets it only in init, when it also sets the switch's starting
     * position.
     */
    public int hideStudyReport = 0;

    private static final String TAG = "SettingSceneFragment";
    /**
     * Sizes newViews and contentViews for the version, password, help, notification and cache rows
     * only. The user, watched-baby and clean-chat rows have no slot in either array.
     */
    private static final int SETTING_VIEW_SUM = 5;
    /**
     * The hosting activity, captured in onCreateView. It is cast to MainActivity or Activity
     * inside the click handlers.
     */
    private Context context;
    private RemindDialog remindDialog;
    private TextView userAccountText, userNickNameText;
    private SwitchButton forbidReportBtn;
    private MyButton logoutButton;
    private ImageView userAvatarView, babyAvatarView;
    /**
     * Refreshed from UserInfo on every call to setRegardBabyAndRefresh; null means there is no
     * watched baby to show.
     */
    private BabyInfo regardBaby;
    private MainNativeReceiver mainNativeReceiver;
    /**
     * Holds the checker returned by the latest version check; each tap on the version row replaces
     * it.
     */
    private CheckImpl checkImpl;
    /**
     * Badge image per row; index i here and in contentViews belong to the same row, as assigned in
     * init.
     */
    private ImageView[] newViews = new ImageView[SETTING_VIEW_SUM];
    private TextView[] contentViews = new TextView[SETTING_VIEW_SUM];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_scene, container, false);
        // Must be set before init runs, because the row handlers, setLoginUser and the receiver
        // registration all read this field.
        context = getActivity();
        init(v);
        // Both actions are matched by exact string inside MainNativeReceiver.onReceive, so a
        // change to either string has to be made in both places.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.dralatro.Q.babyplan.ACTION_REFRESH_PERSONAL");
        intentFilter.addAction("action_regard_changed");
        if (mainNativeReceiver != null) {
            // a view recreated for the same fragment replaces the earlier view's receiver
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mainNativeReceiver);
        }
        mainNativeReceiver = new MainNativeReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(mainNativeReceiver,
                intentFilter);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreateView registered with the same
        // LocalBroadcastManager, so the receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mainNativeReceiver);
    }

    /**
     * Looks up every settings row once, gives each row its widgets and handlers, and then reads
     * the stored user state. The work is done only through the passed view, so it assumes the
     * layout contains each row id.
     */
    private void init(View v) {
        Log.v(TAG, "--------initSetting");
        RelativeLayout versionLayout = (RelativeLayout) v
                .findViewById(R.id.version_item), modifyPswLayout = (RelativeLayout) v
                .findViewById(R.id.modify_psw_item), helpLayout = (RelativeLayout) v
                .findViewById(R.id.help_item), notificationLayout = (RelativeLayout) v
                .findViewById(R.id.notification_item), cleanLayout = (RelativeLayout) v
                .findViewById(R.id.cleancache_item), userLayout = (RelativeLayout) v
                .findViewById(R.id.user_item), regardBabyLayout = (RelativeLayout) v
                .findViewById(R.id.regardbaby_item),
                cleanChatLayout = (RelativeLayout) v
                        .findViewById(R.id.cleanchat_item);
        ((TextView) versionLayout.findViewById(R.id.setting_txt))
                .setText(getString(R.string.setting_version_update));
        ((TextView) modifyPswLayout.findViewById(R.id.setting_txt))
                .setText(getString(R.string.setting_modify_psw));
        ((TextView) helpLayout.findViewById(R.id.setting_txt))
                .setText(getString(R.string.setting_help));
        ((TextView) notificationLayout.findViewById(R.id.setting_txt))
                .setText(getString(R.string.setting_notification));
        ((TextView) cleanLayout.findViewById(R.id.setting_txt))
                .setText(getString(R.string.setting_cleancache));
        userAccountText = (TextView) userLayout.findViewById(R.id.setting_account);
        // Both account texts start empty; setLoginUser near the end of init fills them from
        // UserInfo.
        userAccountText.setText("");
        userNickNameText = (TextView) userLayout.findViewById(R.id.setting_nickname);
        userNickNameText.setText("");
        ((TextView) cleanChatLayout.findViewById(R.id.setting_txt)).setText(getString(R.string.setting_cleanchat));

        // Only these three rows get a visible arrow; the version and cache rows keep whatever
        // visibility the layout gives their arrow.
        helpLayout.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
        notificationLayout.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
        modifyPswLayout.findViewById(R.id.arrow).setVisibility(View.VISIBLE);

        // The order of these assignments defines the shared indices; the version-check handler
        // depends on the version row being slot 0.
        newViews[0] = (ImageView)versionLayout.findViewById(R.id.setting_new);
        newViews[1] = (ImageView)modifyPswLayout.findViewById(R.id.setting_new);
        newViews[2] = (ImageView)helpLayout.findViewById(R.id.setting_new);
        newViews[3] = (ImageView)notificationLayout.findViewById(R.id.setting_new);
        newViews[4] = (ImageView)cleanLayout.findViewById(R.id.setting_new);
        contentViews[0] = (TextView)versionLayout.findViewById(R.id.setting_content);
        contentViews[1] = (TextView)modifyPswLayout.findViewById(R.id.setting_content);
        contentViews[2] = (TextView)helpLayout.findViewById(R.id.setting_content);
        contentViews[3] = (TextView)notificationLayout.findViewById(R.id.setting_content);
        contentViews[4] = (TextView)cleanLayout.findViewById(R.id.setting_content);
        userAvatarView = (ImageView) userLayout.findViewById(R.id.thumb);
        babyAvatarView = (ImageView) regardBabyLayout.findViewById(R.id.thumb);

        // babyAvatarView must already be looked up, because this call either sets its image or
        // hides it.
        setRegardBabyAndRefresh();
        // The application-wide flag lets a pending update found by an earlier check show again
        // when this view is rebuilt.
        if(MyApplication.getIsNeedUpdate()){
            newViews[0].setVisibility(View.VISIBLE);
            contentViews[0].setVisibility(View.VISIBLE);
        }
        versionLayout.findViewById(R.id.setting_clickitem).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "--------versionLayout" + view.getId());
                        // The badge is hidden on tap and comes back only if the callback reports
                        // CHECK_NEED_UPDATE. For example, a check that finds the version current
                        // leaves both views hidden, and MyApplication's flag is not reset here.
                        newViews[0].setVisibility(View.INVISIBLE);
                        contentViews[0].setVisibility(View.INVISIBLE);
                        checkImpl = CheckUpdate.checkVersion(context, true, new CheckImpl.OnCheckListener() {
                            @Override
                            public void onCheckFinish(int type) {
                                if(type == CheckImpl.CHECK_NEED_UPDATE){
                                    // Storing the result app-wide makes the next init show the
                                    // badge again, through the check above.
                                    MyApplication.setIsNeedUpdate(true);
                                    if(newViews != null)
                                        newViews[0].setVisibility(View.VISIBLE);
                                    if(contentViews != null)
                                        contentViews[0].setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });
        modifyPswLayout.findViewById(R.id.setting_clickitem)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "--------modifyPswLayout" + view.getId());
                        ((MainActivity)context).isBackForHome = false;
                        UIHelper.showModifyPswScene(context);
                    }
                });
        helpLayout.findViewById(R.id.setting_clickitem)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "--------helpLayout" + view.getId());
                        ((MainActivity)context).isBackForHome = false;
                        UIHelper.showHelpScene(context);
                    }
                });
        notificationLayout.findViewById(R.id.setting_clickitem)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "--------notificationLayout" + view.getId());
                        ((MainActivity)context).isBackForHome = false;
                        UIHelper.showSetNotificationScene(context);
                    }
                });
        cleanLayout.findViewById(R.id.setting_clickitem)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "--------cleanCacheLayout" + view.getId());
                        // The types passed to WarnDialog pick the dialog's behaviour
                        // for clearing cache and clearing chat; any meaning beyond that is decided
                        // inside WarnDialog.
                        final WarnDialog warnDialog = new WarnDialog(context, R.layout.dialog_warn, R.style.mdialog,
                                Constant.WARN_CLEAN_CACHE, 0, null);
                        warnDialog.show();
                    }
                });
        cleanChatLayout.findViewById(R.id.setting_clickitem)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "--------cleanChatLayout" + view.getId());
                        // Same dialog as the cache row; only the warn type constant differs.
                        WarnDialog warnDialog = new WarnDialog(context, R.layout.dialog_warn, R.style.mdialog,
                                Constant.WARN_CLEAN_CHATRECORD, 0, null);
                        warnDialog.show();
                    }
                });
        userLayout.findViewById(R.id.setting_clickitem)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "--------nickNameLayout" + view.getId());
                        ((MainActivity)context).isBackForHome = false;
                        UIHelper.showUserInfoScene(context,
                                "user", 0);
                        ((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_rightscale_out);
                    }
                });
        regardBabyLayout.findViewById(R.id.setting_clickitem)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "--------regardBabyLayout" + view.getId());
                        ((MainActivity)context).isBackForHome = false;
                        UIHelper.showRegardListScene(context);
                    }
                });

        forbidReportBtn = (SwitchButton) v.findViewById(R.id.set_forbid_report);
        // Only the exact string "1" turns the switch on; a null property, "0" or any other value
        // leaves it off with hideStudyReport at 0.
        String forbidString = MyApplication.getInstance().getProperty("forbidReport");
        if (forbidString != null && forbidString.equals("1")) {
            hideStudyReport = 1;
            forbidReportBtn.setCheckWithAnim(true);
        } else {
            forbidReportBtn.setCheckWithAnim(false);
            hideStudyReport = 0;
        }

        logoutButton = (MyButton) v
                .findViewById(R.id.setting_logout);
        logoutButton.setBtnSelector(R.drawable.logout0, R.drawable.logout1);
        // The logout button is routed through this fragment's own onClick, unlike the rows, which
        // use anonymous listeners.
        logoutButton.setOnClickListener(this);
        setLoginUser();

        // Persist the user info after a short delay
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    // The wait runs off the main thread; if the thread is interrupted, it returns
                    // early and the writes in onPostExecute simply happen sooner.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // onPostExecute runs on the main thread, so both writes happen there, after the
                // three-second wait.
                BpPrefsKeeper.write(context, UserInfo.getUserInfo(context));
                BpPrefsKeeper.write(context, UserInfoList.getInstance());
            }
        }.execute("");
    }

    @Override
    public void onClick(View v) {
        // Only the logout id is handled; any other view routed here does nothing.
        switch (v.getId()) {
            case R.id.setting_logout:
                Log.i(TAG, "-------------logout");
                MyApplication.backToLoginScene(context);
                break;
        }
    }

    private void setLoginUser() {
        // Each field reads the current UserInfo from context, so a refresh broadcast shows
        // whatever UserInfo holds at that moment.
        userAccountText.setText(UserInfo.getUserInfo(context).getmUserName());
        userNickNameText.setText(UserInfo.getUserInfo(context).getmNickName());
        String avatarUrl = UserInfo.getUserInfo(context).getmAvatarUrl();
        Log.v(TAG, "------------avatarUrl = " + avatarUrl);
        // The image is loaded by ImageLoader with the app's shared avatarOptions, so display
        // settings are the same as for the baby avatar.
        ImageLoader.getInstance().displayImage(avatarUrl, userAvatarView, MyApplication.getInstance().avatarOptions);

    }

    private void setRegardBabyAndRefresh() {
        regardBaby = UserInfo.getUserInfo(context).getRegardBaby();
        // With no watched baby, the default head image is set and then hidden, so the row shows no
        // picture. A later call with a baby makes the view visible again and loads that baby's
        // avatar.
        if (regardBaby == null) {
            babyAvatarView.setImageResource(R.drawable.head_default);
            babyAvatarView.setVisibility(View.INVISIBLE);
        } else {
            Log.i(TAG, "---------regardName = " + regardBaby.toString());
            babyAvatarView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(regardBaby.getAvatar(), babyAvatarView, MyApplication.getInstance().avatarOptions);
        }
    }


    private class MainNativeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so these view updates run safely
            // on it. Actions other than the two registered strings fall through both branches and
            // are ignored.
            if (intent.getAction().equals("cn.dralatro.Q.babyplan.ACTION_REFRESH_PERSONAL")) {
                setLoginUser();
            } else if (intent.getAction().equals("action_regard_changed")) {
                setRegardBabyAndRefresh();
            }
        }
    }
}
