/*
 * Shows a pull-to-refresh list of learning or exam reports, picked by the intent's report type,
 * filled page by page from BabyApi through a Report object into a ReportAdapter. onCreate builds
 * the views, and when a regard name exists it creates the Report and adapter, shows a blocking
 * dialog and starts the first refresh. PullDownLayout's onRefresh and onMore both go through
 * getReportMessage, in mode 1 (page 1) or mode 2 (next page); its callbacks update the adapter,
 * footer and empty view and close the dialog. A local broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, drops deleted rows. Any other report type finishes the activity
 * at once.
 */
package cn.dorvemex.android.babyplan.ui.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.adapter.ReportAdapter;
import cn.dorvemex.android.babyplan.bean.PullDownLayout;
import cn.dorvemex.android.babyplan.bean.Report;
import cn.dorvemex.android.babyplan.bean.ScrollOverListView;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.ui.BaseActivity;
import cn.dorvemex.android.babyplan.widget.MyButton;
import cn.dorvemex.android.babyplan.widget.SlidReturnLayout;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;

import org.json.JSONArray;

/**
 * Handles its own button clicks and the pull events of one PullDownLayout, tagged 333; pull events
 * with any other list number are ignored.
 */
public class ReportListScene extends BaseActivity implements View.OnClickListener, PullDownLayout.OnPullDownListener {

    private static final String TAG = "lqn-" + ReportListScene.class.getSimpleName();

    private MyButton returnButton,menuButton;

    private TextView titleView;

    private int reportType = 0;// 报告类型(3为学习报告4为考试报告)

    private Report report;

    private ReportAdapter reportAdapter;

    private MyApplication myApplication;

    /**
     * nickName starts as the regard name and is replaced by the regarded baby's nickname only when
     * that nickname is non-empty; it is passed to the adapter.
     */
    private String userName = "", regardName = "", nickName = "";

    private PullDownLayout reportLayout;

    private ScrollOverListView reportListView;

    private LinearLayout noReportView;

    private RemindDialog remindDialog;

    // 删除报告的广播
    private ReportNativeReceiver reportNativeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "--------------------------onCreate");

        myApplication = (MyApplication) getApplication();
        // A missing extra gives 0, which falls into the default branch and finishes the activity.
        reportType = getIntent().getIntExtra("reportListType", 0);

        switch (reportType) {
            case 3:
            case 4:
                UserInfo userInfo = UserInfo.getUserInfo(this);
                userName = userInfo.getmUserName();
                regardName = userInfo.getRegardName();
                nickName = regardName;
                if (myApplication != null && !StringUtils.isEmpty(regardName)) {
                    String userRegardNikeName = regardName + StringUtils.getRealmName(this);
                    String regardBabyNikeName = UserInfo.getUserInfo(this).getRegardBaby().getNickname();
                    if (!StringUtils.isEmpty(regardBabyNikeName)) {
                        nickName = regardBabyNikeName;
                    }
                }
                setContentView(R.layout.common_holder);

                returnButton = (MyButton) findViewById(R.id.returnBtn);
                returnButton.setOnClickListener(this);
                returnButton.setBtnSelector(R.drawable.back0, R.drawable.back1);
                titleView = (TextView) findViewById(R.id.title_text);
                menuButton = (MyButton) findViewById(R.id.menuBtn);
                menuButton.setOnClickListener(this);
                menuButton.setBtnSelector(R.drawable.menu0, R.drawable.menu1);
                menuButton.setVisibility(View.INVISIBLE);
                
                RelativeLayout holderLayout = (RelativeLayout) findViewById(R.id.holder);
                // Inflated with a null root, so the layout's own root layout params are not
                // applied when it is added to the holder.
                View sceneView = LayoutInflater.from(this).inflate(R.layout.reportlist_scene, null, false);
                holderLayout.addView(sceneView);

                RelativeLayout relativeLayout = (RelativeLayout) sceneView.findViewById(R.id.report_layout_id);
                // 333 is the list number that onRefresh and onMore check and that the adapter is
                // also given.
                reportLayout = new PullDownLayout(this, 333);
                relativeLayout.addView(reportLayout);
                
                if (reportType == 3) {
                    titleView.setText(getString(R.string.learn_report));
                } else if(reportType == 4){
                    titleView.setText(getString(R.string.exam_report));
                }
                noReportView = (LinearLayout)sceneView.findViewById(R.id.nodata_id);
                noReportView.setVisibility(View.INVISIBLE);

                reportLayout.setOnPullDownListener(this);
                // The footer stays hidden until a response holds at least 10 new reports.
                reportLayout.setHideFooter();
                reportListView = reportLayout.getScrollOverListView();
                reportListView.setDividerHeight(0);

                // Without a regard name no Report or adapter is made, so both stay null; the
                // receiver and onMore check the adapter for null before using it.
                if (StringUtils.isEmpty(regardName)) {
                    reportLayout.setVisibility(View.INVISIBLE);
                    if(reportType == 3){
                        ((TextView)noReportView.findViewById(R.id.no_text)).setText(R.string.no_regard_learnreport);
                    }else if(reportType == 4){
                        ((TextView)noReportView.findViewById(R.id.no_text)).setText(R.string.no_regard_examreport);
                    }
                    noReportView.setVisibility(View.VISIBLE);
                } else {

                    if(reportType == 3){
                        ((TextView)noReportView.findViewById(R.id.no_text)).setText(R.string.no_learnreport);
                    }else if(reportType == 4){
                        ((TextView)noReportView.findViewById(R.id.no_text)).setText(R.string.no_examreport);
                    }
                    
                    // Mode 0 with a null result builds the list shown before the first server
                    // response arrives.
                    report = new Report(this, PathUtils.getDownLoadPath());
                    reportAdapter = new ReportAdapter(myApplication, this,
                            report.getReportList(0, null, reportType), 333, reportType, regardName,
                            nickName);
                    reportListView.setAdapter(reportAdapter);
                    reportListView.takeAdapter(reportAdapter);

                    // 获取学习报告等消息
                    if (remindDialog == null) {
                        // The dialog cannot be cancelled, so it stays until getReportMessage's
                        // success or error callback dismisses it.
                        remindDialog = new RemindDialog(this, R.layout.dialog_remind, R.style.mdialog,
                                R.string.get_report_messages, -2);
                    }
                    remindDialog.setCancelable(false);
                    remindDialog.show();
                    // The dialog above is dismissed only in getReportMessage's callbacks, so this
                    // refresh must lead there for it to close.
                    reportLayout.firstRefresh();
                }

                SlidReturnLayout slidLayout = (SlidReturnLayout) findViewById(R.id.slidreturn_layout);
                slidLayout.setSlidReturn(new SlidReturnLayout.SlidReturnCallback() {

                    @Override
                    public void slidReturn() {
                        backToLastScene();
                    }
                });

                IntentFilter intentFilter = new IntentFilter();
                // This action string must match the one checked in ReportNativeReceiver.onReceive.
                intentFilter.addAction("cn.dralatro.Q.babyplan.ACTION_DELETE_REPORT");
                reportNativeReceiver = new ReportNativeReceiver();
                // Registered only in this branch; onDestroy checks the receiver for null, which
                // covers the default branch.
                LocalBroadcastManager.getInstance(this).registerReceiver(reportNativeReceiver, intentFilter);
                break;
            default:
                finish();
                break;
        }

    }

    @Override
    public void onRefresh(int listNum) {
        if (listNum == 333) {
            if (reportType == 3 || reportType == 4) {
                // A refresh always asks for page 1 in mode 1.
                getReportMessage(1, 1, reportType);
            }
        }
    }

    @Override
    public void onMore(int listNum) {
        if (listNum == 333) {
            if (reportType == 3 || reportType == 4) {
                if (reportAdapter != null && reportAdapter.getReportList() != null) {
                    
                        try {
                            // The next page is derived from the row count, assuming 10 rows per
                            // page: 25 rows give 25 / 10 + 1 = page 3, and 20 rows also give page
                            // 3. An exception here resets the footer, so it does not stay in its
                            // loading state.
                            getReportMessage((reportAdapter.getCount() / 10) + 1, 2, reportType);
                        } catch (Exception e) {
                            reportLayout.notifyDidMore();
                        }
                }
            }
        }
    }

    /**
     * Mode 1 replaces the list after a refresh, mode 2 adds a further page; the reportType
     * parameter shadows the field inside the callbacks, and both callers pass the field.
     */
    private void getReportMessage(final int page, final int mode, int reportType) {
        BabyApi.getInstance(this).getMessages(reportType, page, new SimpleAPIListener() {

            @Override
            public void onResult(Object result) {
                Log.d(TAG, "get report message=" + result);
                
                // An empty page on load-more only resets and hides the footer; the list, the empty
                // view and the dialog are left as they are. The result is cast to JSONArray for
                // this check.
                if(mode == 2 && ((JSONArray)result).length()==0){
                    reportLayout.notifyDidMore();
                    reportLayout.setHideFooter();
                }else{
                    // Report turns the raw result into the list according to mode, and records how
                    // many new reports it found.
                    reportAdapter.setReportList(report.getReportList(mode, result, reportType));
                    noReportView.setVisibility(View.INVISIBLE);
                    reportAdapter.notifyDataSetChanged();
    
                    if (mode == 1) {
                        reportLayout.refreshComplete();
                        
                        // After a refresh with no new reports the empty view is shown again,
                        // although it was hidden just above.
                        if(report.getNewCount() <=0){
                            noReportView.setVisibility(View.VISIBLE);
                        }
                    } else if (mode == 2) {
                        reportLayout.notifyDidMore();
                        if(report.getNewCount() <=0){
                            ToastUtils.showNotPause(ReportListScene.this, R.string.haveNoMoreMessage, Toast.LENGTH_LONG);
                        }
                    }
                    
                    // Ten or more new reports mean a further page may exist, so the footer is
                    // offered; fewer means the last page was reached.
                    if (report.getNewCount() >=10) {
                        reportLayout.setShowFooter();
                    }else{
                        reportLayout.setHideFooter();
                    }
    
                    // Nulling the dialog makes later responses skip the dismiss.
                    if(remindDialog != null){
                        remindDialog.dismiss();
                        remindDialog = null;
                    }
                }
            }

            @Override
            public void onError(Object e, int errorNo) {
                Log.e(TAG, "-----getReportMessage error = " + e + "----出错原因：" + e.toString() + "---出错代号：" + errorNo);

                if(remindDialog != null){
                    remindDialog.dismiss();
                    remindDialog = null;
                }

                // A 401 sends the user back to login and leaves the list untouched.
                if (errorNo == 401) {
                    MyApplication.backToLoginScene(ReportListScene.this);
                } else {
                    if (mode == 1) {
                        // A failed refresh rebuilds the list from a null result in mode 1 and
                        // hides the footer.
                        reportAdapter.setReportList(report.getReportList(mode, null, reportType));
                        reportAdapter.notifyDataSetChanged();
                        reportLayout.setHideFooter();
                        reportLayout.refreshComplete();
                    } else {
                        // A failed load-more resets the footer, so a later tap or pull asks again.
                        reportLayout.notifyDidMore();
                    }
                    

                    ToastUtils.showNotPause(ReportListScene.this, e.toString(), Toast.LENGTH_LONG);

                    // The empty view appears only when the list has nothing to show, including
                    // when no adapter was ever made.
                    if (reportAdapter == null || reportAdapter.getCount() <= 0) {
                        noReportView.setVisibility(View.VISIBLE);
                    } 
                }
            }
        });
    }

    private void backToLastScene() {
        finish();
        // Called after finish so the screen leaves with the slide-right animation.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped whenever judgeCanAction returns false.
        if (!judgeCanAction())
            return;
        switch (v.getId()) {
            case R.id.returnBtn:
                backToLastScene();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key leaves with the same animation as the return button and the swipe.
        backToLastScene();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w(TAG, "-----------------------onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.w(TAG, "------------------onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "-----------------------onDestroy");

        // Any exception thrown while unregistering is ignored, and the field is nulled so it is
        // not unregistered twice.
        try {
            if (reportNativeReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(reportNativeReceiver);
                reportNativeReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * An inner class, so it reads the activity's report, adapter and report type directly.
     */
    private class ReportNativeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the delete-report action is handled, and only when an adapter exists, which it
            // does only after a regard name was found. The report scene has already deleted the
            // report on the server, so the row at the broadcast position of this list's type is
            // dropped here.
            if (intent.getAction().equals("cn.dralatro.Q.babyplan.ACTION_DELETE_REPORT")) {
                // -1 means the broadcast carried no position, and it is ignored; a missing
                // reportType gives 0, which never equals 3 or 4, so broadcasts for the other list
                // type are also ignored.
                int position = intent.getIntExtra("position", -1);
                if (reportAdapter != null && position != -1 && intent.getIntExtra("reportType", 0) == reportType) {
                    // The row is removed from Report first, and the adapter then takes Report's
                    // updated list from the no-argument getReportList.
                    report.removeItem(position);
                    reportAdapter.setReportList(report.getReportList());
                    reportAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
