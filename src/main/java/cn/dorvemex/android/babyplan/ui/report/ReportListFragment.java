/*
 * Shows one report type's messages as a paged list with pull-to-refresh, an empty-state layout and
 * loading of further pages when the user scrolls to the end. onViewCreated hands the adapter the
 * list from Report and starts a refresh; onRefresh fetches page 1 in mode 1, while scrolling until
 * the footer is fully visible fetches the current page in mode 2. Each response is passed to
 * Report, and when at least 10 new items came the page counter advances and the footer is shown,
 * after which the adapter is notified. A local broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, refreshes the list when the followed baby changes and drops a deleted
 * report's row. Row clicks return through onNavToDetail, which opens the detail scene with a
 * 320-pixel-wide thumbnail.
 */
package cn.dorvemex.android.babyplan.ui.report;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.bean.Report;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.ui.dear.MessageBean;
import cn.dorvemex.android.babyplan.ui.fragmnet.BaseFragment;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ReportListAdapter.ReportLIstAdapterListener {
    private static final String TAG = ReportListFragment.class.getSimpleName();
    /**
     * The class name prefix keeps the argument key distinct from other keys in the same Bundle.
     */
    private static final String ARGS_REPORT_TYPE = ReportListFragment.class.getName() + "reportType";
    private LinearLayout noDataLayout;
    private TextView noDataTextView;
    private RecyclerView reportListView;
    private SwipeRefreshLayout refreshLayout;
    private Report report;
    private ReportListAdapter adapter;
    private BroadcastReceiver receiver;
    /**
     * 3 selects the learning-report empty-state messages; any other value selects the exam-report
     * ones.
     */
    private int reportType;
    /**
     * Next page to request: reset to 1 by each refresh and raised by one after every response
     * holding 10 or more new items.
     */
    private int page;
    // True while a request for this list is out, so scrolling asks for one page at a time.
    private boolean loading;
    private Context context;

    public static ReportListFragment newInstance(int reportType) {
        ReportListFragment fragment = new ReportListFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_REPORT_TYPE, reportType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept here because onCreate, which runs after onAttach, already needs it to build Report
        // and register the receiver.
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments reportType stays 0, which takes the exam-report message branch.
            reportType = getArguments().getInt(ARGS_REPORT_TYPE);
        }
        // Report is created once per fragment, and its list is the one the adapter shows.
        report = new Report(context, PathUtils.getDownLoadPath());
        page = 1;
        // Registration happens before any view exists, which is why the regard-changed case checks
        // refreshLayout for null.
        registerBroadcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_list, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.report_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        noDataLayout = (LinearLayout) view.findViewById(R.id.layout_empty_data);
        noDataTextView = (TextView) view.findViewById(R.id.layout_empty_data_text);
        reportListView = (RecyclerView) view.findViewById(R.id.report_list_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reportListView.setLayoutManager(new LinearLayoutManager(context));
        reportListView.addOnScrollListener(new OnScrollListenerImpl());
        // The adapter gets Report's list, so changes made through report appear once the adapter
        // is notified.
        adapter = new ReportListAdapter(context, report.getReportList());
        adapter.setListener(this);
        reportListView.setAdapter(adapter);
        // Both views stay hidden until the first response decides, through showNoDataLayout, which
        // one to show.
        noDataLayout.setVisibility(View.INVISIBLE);
        reportListView.setVisibility(View.INVISIBLE);
        // Setting the spinner in code does not call onRefresh, so the first load is started
        // explicitly.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate so the receiver is removed together with the
        // fragment.
        unRegisterBroadcastReceiver();
    }

    /**
     * mode is 1 for a refresh and 2 for a next-page load, and is passed on to Report; the page
     * parameter is the value at call time, while the field is what gets advanced.
     */
    private void getMessages(final int page, final int mode, final int reportType) {
        UserInfo userInfo = UserInfo.getUserInfo(context);
        // Without a followed baby no request is made, and the empty layout shows the "no regard"
        // message for this type.
        if (userInfo.getRegardBaby() != null) {
            // Set before the request so the scroll listener cannot start a second one; both
            // callbacks clear it.
            loading = true;
            BabyApi.getInstance(context).getMessages(reportType, page, new SimpleAPIListener() {
                @Override
                public void onResult(Object result) {
                    super.onResult(result);
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    JSONArray jsonArray = ((JSONArray) result);
                    // An empty first page means no reports at all; an empty later page means the
                    // end was reached, so the footer is removed and the list stays visible.
                    if (jsonArray.length() == 0) {
                        if (page == 1) {
                            Log.d(TAG, "no report data");
                            showNoDataLayout(true, reportType == 3 ? R.string.no_learnreport : R.string.no_examreport);
                        } else {
                            Log.d(TAG, "no more data");
                            // -1 leaves the empty-state text as it was.
                            showNoDataLayout(false, -1);
                            ToastUtils.show(context, R.string.haveNoMoreMessage, Toast.LENGTH_SHORT);
                            adapter.setShowMoreView(false);
                        }
                    } else {
                        showNoDataLayout(false, -1);
                        report.getReportList(mode, result, reportType);
                        // A full page means more data may be available
                        if (report.getNewCount() >= 10) {
                            // Qualified so the field is advanced, not the page parameter that
                            // shadows it.
                            ReportListFragment.this.page++;
                            adapter.setShowMoreView(true);
                        } else {
                            adapter.setShowMoreView(false);
                        }
                    }
                    // Runs on every result, including empty ones, so the footer change takes
                    // effect.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Object e, int errno) {
                    super.onError(e, errno);
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    // 401 sends the user back to login; any other error shows the error's text.
                    if (errno == 401) {
                        MyApplication.backToLoginScene(context);
                    } else {
                        ToastUtils.show(context, e.toString(), Toast.LENGTH_LONG);
                    }
                }
            });
        } else {
            Log.d(TAG, "no following baby");
            refreshLayout.setRefreshing(false);
            showNoDataLayout(true, reportType == 3 ? R.string.no_regard_learnreport : R.string.no_regard_examreport);
        }
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_regard_changed");
        intentFilter.addAction("cn.dralatro.Q.babyplan.ACTION_DELETE_REPORT");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "action_regard_changed":
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(true);
                            onRefresh();
                        }
                        break;
                    case "cn.dralatro.Q.babyplan.ACTION_DELETE_REPORT":
                        // The position is the list index passed in the broadcast; -1 means none
                        // was given. Only the list of the deleted report's type loses the row.
                        int position = intent.getIntExtra("position", -1);
                        // A missing reportType extra reads as 0, which only matches a list whose
                        // own reportType is 0.
                        if (position != -1 && intent.getIntExtra("reportType", 0) == reportType) {
                            report.removeItem(position);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    private void unRegisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private void showNoDataLayout(boolean show, @StringRes int msg) {
        noDataLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        reportListView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        // -1 is the sentinel for leaving the current text; any other value must be a string
        // resource.
        if (msg != -1) {
            noDataTextView.setText(msg);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always starts over at page 1 in mode 1, whichever page scrolling had reached.
        page = 1;
        getMessages(page, 1, this.reportType);
    }

    @Override
    public void onNavToDetail(MessageBean bean, int position) {
        UserInfo userInfo = UserInfo.getUserInfo(context);
        String nickName = userInfo.getRegardName();

        // The name starts as the followed baby's regard name; when that is non-empty and the
        // followed baby has a non-empty nickname, the nickname is used instead.
        if (!StringUtils.isEmpty(nickName)) {
            String fullName = nickName + StringUtils.getRealmName(context);
            String regardName = UserInfo.getUserInfo(context).getRegardBaby().getNickname();

            if (!StringUtils.isEmpty(regardName)) {
                nickName = regardName;
            }
        }

        long time = bean.getCreated();
        int rId = bean.getId();
        try {
            JSONObject jsonObject = new JSONObject(bean.getResource());
            String picUrl = jsonObject.optString("url");
            JSONObject resource = new JSONObject(bean.getResource());
            // As in the adapter, the file name after the last slash ends the thumbnail URL, here
            // with a fixed width of 320.
            int index = picUrl.lastIndexOf("/");
            // The thumbnail height keeps the image's ratio at width 320: width 640 and height 480
            // give 320 * 480 / 640 = 240, and a missing or zero width gives 0. Multiplying first
            // keeps integer division from rounding the ratio to zero.
            UIHelper.showReportDetailScene(context, 333,
                    position,
                    rId,
                    time,
                    picUrl,
                    (picUrl + "?imageView2/2/w/320/" + picUrl.substring(index + 1)),
                    bean.getTitle(),
                    320,
                    resource.optInt("width") > 0 ? 320 * resource.optInt("height") / resource.optInt("width") : 0,
                    "",
                    bean.getType(),
                    bean.getContent(),
                    nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class OnScrollListenerImpl extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Load the next page once the footer (shown while more may come) is fully visible and no
            // request is out
            if (!loading && adapter.getItemViewType(adapter.getItemCount() - 1) == R.layout.item_report_footer
                    && layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                Log.d(TAG, "scroll to bottom");
                getMessages(page, 2, reportType);
            }
        }
    }
}
