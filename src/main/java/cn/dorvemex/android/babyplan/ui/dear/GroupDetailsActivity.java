/*
 * Group chat details screen. It reads groupId from the intent, loads the group's members from
 * TIMHelper once, shows them in a grid, and puts the member count in the action-bar title. Users
 * can toggle group-message blocking and clear the group's history. A TIM group assistant listener,
 * set in onCreate and cleared in onDestroy, closes the screen when a member-quit or group-delete
 * event names this group. A local "nick_rename" receiver, registered in onResume and removed in
 * onPause, redraws the grid.
 */
package cn.dorvemex.android.babyplan.ui.dear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.common.AlertDialog;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.common.TipsDialog;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;
import cn.dorvemex.android.babyplan.ui.dear.adapter.GroupMemberAdapter;
import cn.dorvemex.android.babyplan.widget.ExpandGridView;
import cn.dorvemex.timchat.TIMHelper;
import cn.dorvemex.timchat.db.UserDao;

import com.tencent.TIMConversationType;
import com.tencent.TIMGroupAssistantListener;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import java.util.List;

/**
 * 群聊详情页面
 *
 */
public class GroupDetailsActivity extends BActivity implements View.OnClickListener{
	private static final String TAG = "GroupDetailsActivity";

	/**
	 * Comes from the "groupId" intent extra and is the key for every TIMHelper and TIMManager call
	 * here, including the event checks in GroupListener.
	 */
	private String groupId;
	private ExpandGridView userGridview;
	/**
	 * Fetched once in onCreate; later redraws reuse this list and never re-fetch it.
	 */
	private List<String> members;
	private GroupMemberAdapter adapter;
	private TIMHelper helper;
	private UserDao userDao;
	private Context context;
	private RelativeLayout rl_switch_block_groupmsg;
	private ImageView iv_switch_block_groupmsg,iv_switch_unblock_groupmsg;
	private RelativeLayout clearAllHistory;
	private GroupListener groupListener;
	private BroadcastReceiver broadcastReceiver;
	private TipsDialog tipsDialog;
	private RemindDialog remindDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取群组id及成员列表
		groupId = getIntent().getStringExtra("groupId");
		helper = TIMHelper.getInstance();
		// Read before setContentView because the title needs the count; for example, 5 members
		// give "聊天详情(5)".
		members = helper.getGroupMembersList(groupId);
		setContentView(R.layout.activity_dear_group_detail);
		ActionBar actionBar = getSupportActionBar();
		// Without a support action bar, the title and the up button are skipped.
		if(null != actionBar){
			actionBar.setTitle("聊天详情" + "(" + members.size() + ")");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		context = this;
		userDao = new UserDao(context);
		userGridview = (ExpandGridView) findViewById(R.id.gridview);
		rl_switch_block_groupmsg = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
		iv_switch_block_groupmsg = (ImageView) findViewById(R.id.iv_switch_block_groupmsg);
		iv_switch_unblock_groupmsg = (ImageView) findViewById(R.id.iv_switch_unblock_groupmsg);
		clearAllHistory = (RelativeLayout) findViewById(R.id.clear_all_history);


		// Exactly one of the two icons is visible, matching the stored block state; onClick swaps
		// them after each toggle.
		if (helper.getGroupBlock(groupId)) {
			iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
			iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
		} else {
			iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
			iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
		}
		adapter = new GroupMemberAdapter(this, members);
		userGridview.setAdapter(adapter);
		// 按下时调用adapter的notifyDataSetChanged来重绘
		userGridview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN redraws and returns true, which consumes the down event before the
				// grid's own touch handling; MOVE and other actions return false.
				boolean ret = false;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						adapter.notifyDataSetChanged();
						ret = true;
						break;
					case MotionEvent.ACTION_MOVE:
						ret = false;
						break;
				}
				return ret;
			}
		});
		rl_switch_block_groupmsg.setOnClickListener(this);
		clearAllHistory.setOnClickListener(this);

		groupListener = new GroupListener();
		// onDestroy resets this listener to null, so events stop reaching this activity once it is
		// destroyed.
		TIMManager.getInstance().setGroupAssistantListener(groupListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on every return to the screen so member cells reflect changes made elsewhere.
		if (adapter != null)
			adapter.notifyDataSetChanged();

		// A new receiver is registered on each resume and removed on each pause, so renames update
		// the grid only while the screen is in the foreground.
		registerBroadcastReceiver();

	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterBroadcastReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(groupListener != null) {
			// Sets TIMManager's group assistant listener back to null once this screen is gone.
			TIMManager.getInstance().setGroupAssistantListener(null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Closes the screen; the method then still returns super's result.
				finish();
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_switch_block_groupmsg: //屏蔽群消息
			{

				// A blocked group is unblocked on this click; an unblocked one is blocked in the
				// else branch.
				if(helper.getGroupBlock(groupId)){ // 解除屏蔽
                    Log.d(TAG, "change to unblock group msg");

					if (remindDialog == null) {
						// The reminder is created, shown and dismissed within the same click
						// handler, then nulled, so each click builds a fresh one.
						remindDialog = new RemindDialog(this, R.layout.dialog_remind, R.style.mdialog,R.string.Is_unblock,Constant.DIALOG_CANNOT_DISMISS);
					}
					remindDialog.setCancelable(false);
					remindDialog.show();
					// The new state is stored first, then the icons are swapped to match it.
					helper.setGroupBlock(groupId, false);
					iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
					iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
					if (remindDialog != null){
						remindDialog.dismiss();
						remindDialog = null;
					}
				}else{
                    Log.d(TAG, "change to block group msg");
					if (remindDialog == null) {
						remindDialog = new RemindDialog(this, R.layout.dialog_remind, R.style.mdialog,R.string.group_is_blocked,Constant.DIALOG_CANNOT_DISMISS);
					}
					remindDialog.setCancelable(false);
					remindDialog.show();
					helper.setGroupBlock(groupId, true);
					iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
					iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
					if (remindDialog != null){
						remindDialog.dismiss();
						remindDialog = null;
					}
				}
			}
			break;

			case R.id.clear_all_history: //清除聊天记录
				String clearContent = getResources().getString(R.string.sure_to_empty_this);
				AlertDialog dialog = new AlertDialog(context, clearContent, "清空", "取消", new AlertDialog.AlertDialogListener() {
					@Override
					public void onClickButton(AlertDialog alertDialog, int btnId) {
						if(btnId == 1){
							// The latest message is removed first; then the conversation and its
							// local messages are deleted.
							List<TIMMessage> msgs = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId).getLastMsgs(1L);
							// An empty conversation skips the removal and goes straight to
							// deletion.
							if(msgs.size() > 0){
								TIMMessage msg = msgs.get(0);
								msg.remove();
							}
							boolean success = TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, groupId);
							if(success){
								// Sends groupId under the extra "hxusername" so receivers of
								// "action_delete_conversation" can drop that conversation.
								LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_delete_conversation").putExtra("hxusername", groupId));
								ToastUtils.show(context, "清空聊天记录成功", Toast.LENGTH_SHORT);
							}else{
								ToastUtils.show(context, "清空聊天记录失败", Toast.LENGTH_SHORT);
							}

						}
					}
				});
				// Unlike the blocking toggle, this confirmation can be dismissed with back or an
				// outside touch without clearing anything.
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				break;
		default:
			break;
		}
	}

	/**
	 * 注册广播接收器
	 */
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("nick_rename");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("nick_rename")) {
					adapter.notifyDataSetChanged();
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 取消注册广播接收器
	 */
	private void unregisterBroadcastReceiver(){
		// Null only when no registration has happened yet.
		if(broadcastReceiver != null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		}
	}

	/**
	 * Only member-quit and group-delete events act; the other callbacks are empty.
	 */
	class GroupListener implements TIMGroupAssistantListener {
		@Override
		public void onMemberJoin(String groupId, List<TIMGroupMemberInfo> list) {

		}

		@Override
		public void onMemberQuit(String gId, List<String> memberIds) {
			runOnUiThread(new Runnable() {
				// The string is resolved when the Runnable is built on the listener's thread;
				// run() then executes on the UI thread.
				String notInGroupText = getResources().getString(R.string.you_are_group);

				@Override
				public void run() {
					// Events for other groups are ignored; a match shows a long toast and closes
					// the screen.
					if(GroupDetailsActivity.this.groupId.equals(gId)){
						Toast.makeText(GroupDetailsActivity.this, notInGroupText, Toast.LENGTH_LONG).show();
						finish();
					}
				}

			});
		}

		@Override
		public void onMemberUpdate(String groupId, List<TIMGroupMemberInfo> list) {

		}

		@Override
		public void onGroupAdd(TIMGroupCacheInfo timGroupCacheInfo) {

		}

		@Override
		public void onGroupDelete(String gId) {
			runOnUiThread(new Runnable() {
				String groupDismissedText = getResources().getString(R.string.the_current_group);
				@Override
				public void run() {
					// Same check as onMemberQuit: only a deletion of this screen's group shows the
					// toast and finishes.
					if(GroupDetailsActivity.this.groupId.equals(gId)){
                        Toast.makeText(GroupDetailsActivity.this, groupDismissedText, Toast.LENGTH_LONG).show();
                        finish();
                    }
				}

			});
		}

		@Override
		public void onGroupUpdate(TIMGroupCacheInfo timGroupCacheInfo) {

		}

	}

}
