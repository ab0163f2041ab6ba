/*
 * Shows contacts in a ContactAdapter list built from a fresh copy of TIMHelper's contact map, and
 * shows the empty view when the adapter has no rows. A receiver for action_contact_changed,
 * registered locally in onCreate and removed in onDestroy, rebuilds the list and the empty view on
 * each change, so it lives exactly as long as the activity.
 */
package cn.dorvemex.android.babyplan.ui.dear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.bean.ChatUserInfo;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;
import cn.dorvemex.android.babyplan.ui.fragmnet.ContactAdapter;
import cn.dorvemex.timchat.TIMHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts (the menu on the family-circle tab): the followed baby's family group first, then the
 * friends TIMHelper holds; a row opens the group chat or the friend's profile. The list follows
 * "action_contact_changed".
 */
public class RosterActivity extends BActivity {
    private ContactAdapter adapter;
    private View emptyView;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roster);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.roster_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        emptyView = findViewById(R.id.roster_empty);
        adapter = new ContactAdapter(this, R.layout.row_contact, contacts());
        ((ListView) findViewById(R.id.roster_list)).setAdapter(adapter);
        showEmpty();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                adapter.updateListView(contacts());
                showEmpty();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("action_contact_changed"));
    }

    /**
     * Copies the map's values into a new list, so the adapter holds its own list rather than a
     * live view of the map; row order is the map's iteration order.
     */
    private static List<ChatUserInfo> contacts() {
        return new ArrayList<>(TIMHelper.getInstance().getContactList().values());
    }

    /**
     * Reads the adapter's count, so it must run after the adapter gets its data, as it does after
     * creation and after each update.
     */
    private void showEmpty() {
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed here because the receiver uses this activity's adapter; a registration left
        // behind would go on updating a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
