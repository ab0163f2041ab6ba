/*
 * Screen that lists follow messages. onCreate inflates the list scene into a holder layout, sets
 * the unread follow count to zero, broadcasts "action_refresh_follow_msg", and fills the list from
 * TIMHelper's follow-message list. Pull-to-refresh reloads that list. Load-more fetches page + 1
 * through Fook and appends it, advancing `page` only when the page is non-empty. A local receiver
 * for "action_regard_changed" is registered in onCreate and removed in onDestroy; it reloads only
 * while `page` is 1. The adapter holds messageBeanList, so every update mutates that list in place
 * and then calls refreshList.
 */
package cn.dorvemex.android.babyplan.ui.dear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.common.AlertDialog;
import cn.dorvemex.android.babyplan.ui.BaseActivity;
import cn.dorvemex.android.babyplan.ui.dear.adapter.FollowMessageAdapter;
import cn.dorvemex.android.babyplan.widget.MyButton;
import cn.dorvemex.android.babyplan.widget.RefreshLayout;
import cn.dorvemex.timchat.Fook;
import cn.dorvemex.timchat.TIMHelper;
import cn.dorvemex.timchat.callback.TValueCallBack;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class FollowMessage extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FollowMessage";

    private MyButton returnButton;
    private RelativeLayout removeLayout;
    private TextView titleView;
    private SwipeMenuListView myListView;
    /**
     * Same instance the adapter was built with, so refreshes clear and refill it rather than
     * assigning a new list.
     */
    private List<MessageBean> messageBeanList;
    private FollowMessageAdapter followMessageAdapter;

    /**
     * Highest page loaded so far; set to 1 in onCreate and by pull-to-refresh, and raised only by a
     * non-empty load-more.
     */
    private int page;
    private RefreshLayout refreshLayout;
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("FollowMessage", "--------------------------onCreate");
        setContentView(R.layout.common_holder);
        RelativeLayout holderLayout = (RelativeLayout) findViewById(R.id.holder);
        // Inflated with no parent and added to the holder by hand, so the scene's root layout
        // params from XML are not applied.
        View convertView = LayoutInflater.from(this).inflate(R.layout.follow_msg_list_scene, null, false);
        holderLayout.addView(convertView);
        // Activity-level findViewById reaches these views because the scene is already attached to
        // the holder.
        returnButton = (MyButton) findViewById(R.id.returnBtn);
        returnButton.setOnClickListener(this);
        returnButton.setBtnSelector(R.drawable.back0, R.drawable.back1);

        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(getString(R.string.follow_message));
        findViewById(R.id.menuBtn).setVisibility(View.GONE);
        removeLayout = (RelativeLayout) findViewById(R.id.container_remove);
        removeLayout.setVisibility(View.VISIBLE);
        removeLayout.setOnClickListener(this);
        myListView = (SwipeMenuListView) findViewById(R.id.list);

        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Drops all appended pages and refills from TIMHelper, so the next load-more asks
                // for page 2 again.
                page = 1;
                messageBeanList.clear();
                messageBeanList.addAll(TIMHelper.getInstance().getFollowMessageList());
                followMessageAdapter.refreshList();
                // Stops the spinner at once because the reload completes within this call.
                refreshLayout.setRefreshing(false);
            }
        });

        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Example: with page 1 this asks for page 2; if 4 messages arrive, they are
                // appended and page becomes 2.
                Fook.asyncFetchFollowMessage(page + 1, new TValueCallBack<List<MessageBean>>() {
                    @Override
                    public void onSuccess(List<MessageBean> messageBeans) {
                        // An empty page leaves `page` unchanged, so the next load-more asks for
                        // the same page again.
                        if(messageBeans.size() == 0) {
                            ToastUtils.show(FollowMessage.this, "没有更多消息了", Toast.LENGTH_LONG);
                        }else{
                            messageBeanList.addAll(messageBeans);
                            page = page + 1;
                            followMessageAdapter.refreshList();
                        }
                        // Runs for both empty and non-empty results so the loading indicator
                        // always ends after a success.
                        refreshLayout.setLoading(false);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        refreshLayout.setLoading(false);
                    }
                });
            }
        });

        // Set before setFollowMessage and before any load-more can fire, since onLoad reads it.
        page = 1;
        // Opening the screen counts as reading all follow messages; the broadcast tells local
        // receivers to refresh.
        TIMHelper.getInstance().setUnReadFollowMessageCount(0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_refresh_follow_msg"));
        // Must run before registerBroadcastReceiver, because the receiver uses messageBeanList and
        // followMessageAdapter, which are created here.
        setFollowMessage();
        registerBroadcastReceiver();
    }

    private void setFollowMessage() {
        messageBeanList = new ArrayList<>();
        messageBeanList.addAll(TIMHelper.getInstance().getFollowMessageList());
        Log.d(TAG, "follow message=" + messageBeanList);
        followMessageAdapter = new FollowMessageAdapter(this, messageBeanList);
        myListView.setAdapter(followMessageAdapter);

        // Fewer than 10 cached messages disable the refresh layout and 10 or more enable it; for
        // example, 7 disables it and 12 enables it.
        if(messageBeanList.size() < 10) {
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setEnabled(true);
        }


    }

    private void backToLastScene() {
        // Same animated exit as used by both the return button and the back key.
        finish();
        overridePendingTransition(R.anim.push_leftscale_in, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        backToLastScene();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w("FollowMessage", "-----------------------onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.w("FollowMessage", "------------------onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w("FollowMessage", "-----------------------onDestroy");
        // Pairs with the registration in onCreate, so the receiver keeps reacting while the screen
        // is paused or stopped.
        unregisterBroadcastReceiver();
    }

    private void registerBroadcastReceiver() {
        // LocalBroadcastManager keeps one process-wide instance, so the manager obtained here is
        // the one the activity-context calls reach.
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_regard_changed");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context mContext, Intent intent) {
                Log.e("BroadcastReceiver", intent.getAction());
                if (intent.getAction().equals("action_regard_changed")) {
                    // A change while this screen is open keeps the unread count at zero and tells
                    // listeners of "action_conversation_changed".
                    TIMHelper.getInstance().setUnReadFollowMessageCount(0);
                    LocalBroadcastManager.getInstance(FollowMessage.this).sendBroadcast(new Intent("action_conversation_changed"));
                    // The list is replaced only while no extra page has been appended; after a
                    // load-more, appended pages are kept and the broadcast only resets the count.
                    if (page == 1) {
                        messageBeanList.clear();
                        messageBeanList.addAll(TIMHelper.getInstance().getFollowMessageList());
                        followMessageAdapter.refreshList();
                        if(messageBeanList.size() < 10) {
                            refreshLayout.setEnabled(false);
                        } else {
                            refreshLayout.setEnabled(true);
                        }
                    }
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.returnBtn:
                backToLastScene();
                break;
            case R.id.container_remove:
                // The delete-all action is confirmed first; only the callback below deletes
                // anything.
                AlertDialog dialog = new AlertDialog(FollowMessage.this, getString(R.string.ask_delete_all_follow_message), "确定", "取消", new AlertDialog.AlertDialogListener() {
                    @Override
                    public void onClickButton(AlertDialog alertDialog, int btnId) {
                        // Only btnId 1 triggers the deletion; other button ids leave the list as
                        // it is.
                        if(btnId == 1){
                            followMessageAdapter.deleteAll();
                            // Only onCreate makes this control visible, so it stays hidden for the
                            // rest of this activity's life.
                            removeLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                // Cannot be cancelled, so the user must answer through one of its buttons.
                dialog.setCancelable(false);
                dialog.show();
                break;
        }
    }
}
