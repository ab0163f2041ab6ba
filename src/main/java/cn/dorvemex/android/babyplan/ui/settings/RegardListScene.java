/*
 * Shows the list of babies the user follows, with a swipe action on each row to stop following and
 * a button that opens baby search. The adapter owns the data. A row tap passes the baby to
 * setChangeRegardBaby, and the swipe action passes it to deleteRegardBaby. refreshList reloads the
 * list on every resume and on two local broadcasts, one for changed follows and one for renamed
 * nicknames. The receiver lives from onCreate to onDestroy.
 */
package cn.dorvemex.android.babyplan.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.adapter.RegardListAdapter;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

public class RegardListScene extends BActivity implements View.OnClickListener{

	private static final String TAG = "lqn-"+RegardListScene.class.getSimpleName();
	
	private SwipeMenuListView myListView;
	private RegardListAdapter regardListAdapter;
	private BroadcastReceiver broadcastReceiver;
	private LocalBroadcastManager broadcastManager;
    
	private Context context;
	
	private MyApplication myApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.activity_following_babies_title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		context = this;
		myApplication = (MyApplication)getApplication();
		setContentView(R.layout.regardlist_scene);

		myListView = (SwipeMenuListView) findViewById(R.id.list);
		findViewById(R.id.regard_list_add_btn).setOnClickListener(this);

		reSetAdapter();
		registerBroadcastReceiver();
	}

	


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Replaces the adapter with a fresh one and wires up the row click, the swipe menu creator and
	 * the swipe action listener. The listeners read the regardListAdapter field at click time.
	 */
	public void reSetAdapter(){
		regardListAdapter = new RegardListAdapter(this, myApplication);
		myListView.setAdapter(regardListAdapter);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BabyInfo regardBaby = (BabyInfo) regardListAdapter.getItem(position);
				regardListAdapter.setChangeRegardBaby(regardBaby);
			}
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Each row menu gets exactly one item, so the cancel action always has index 0.
			@Override
			public void create(SwipeMenu menu) {
				// create "cancel" item
				SwipeMenuItem cancelItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				cancelItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				cancelItem.setWidth(
						(int)getResources().getDimension(R.dimen.swipe_item_width));
				// set item title
				cancelItem.setTitle("取消关注");
				// set item title fontsize
				cancelItem.setTitleSize(18);
				// set item title font color
				cancelItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(cancelItem);

			}
		};
		// set creator
		myListView.setMenuCreator(creator);

		// listener item click event
		myListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				Log.e(TAG, "cancel baby"+position+","+index);
				BabyInfo regardBaby;
				switch (index) {
				case 0:
					regardBaby = (BabyInfo) regardListAdapter.getItem(position);
					regardListAdapter.deleteRegardBaby(regardBaby);
					return true;
				default:
					return false;
				}
			}
		});
	}

	/**
	 * Creates an adapter only if none exists yet, then reloads. On the first resume the adapter
	 * built in onCreate is reused.
	 */
	private void refreshFrendsList(){
		if(regardListAdapter == null)
			regardListAdapter = new RegardListAdapter(this, myApplication);
		regardListAdapter.refreshList();
	}
	/**
	 * The back key uses the slide-out transition, while the action bar home button finishes
	 * without it.
	 */
	private void backToLastScene(){
		finish();
		overridePendingTransition(R.anim.push_leftscale_in,
				R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		backToLastScene();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.w(TAG, "-----------------------onResume");
		// Each resume reloads the list so it reflects changes made while this screen was hidden,
		// including right after onCreate.
		refreshFrendsList();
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
		// The null check and reset keep the receiver from being unregistered twice.
		if(broadcastReceiver != null){
			unregisterBroadcastReceiver();
			broadcastReceiver = null;
		}
	}

	private void registerBroadcastReceiver(){
		// Registered through LocalBroadcastManager, so only in-process broadcasts with these two
		// actions arrive.
		broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_regard_changed");
		intentFilter.addAction("nick_rename");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context mContext, Intent intent) {
				Log.e("BroadcastReceiver",  intent.getAction());
				// Both actions lead to the same reload.
				if(intent.getAction().equals("action_regard_changed")){
					refreshFrendsList();
				}else if(intent.getAction().equals("nick_rename")){
					refreshFrendsList();
				}
			}
		};
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}

	private void unregisterBroadcastReceiver(){
		broadcastManager.unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.regard_list_add_btn:
				UIHelper.showSearchBabyScene(context,false);
				break;
		}
	}
}
