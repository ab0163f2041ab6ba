/*
 * Shows follow notifications as rows of an avatar and the message text, and offers a one-shot
 * delete-all action. deleteAll shows a blocking progress dialog and asks the server to delete the
 * messages. On success it empties the list passed to the constructor and the follow message list
 * held by TIMHelper, refreshes the view, and broadcasts "action_refresh_follow_msg" so other
 * screens can reload. Dialog and toast work is posted through a main-looper handler, and
 * refreshList goes through the activity's UI thread, so both can be called from the API listener
 * whichever thread it runs on.
 */
package cn.dorvemex.android.babyplan.ui.dear.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.adapter.MyListAdapter;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.common.TipsDialog;
import cn.dorvemex.android.babyplan.ui.dear.MessageBean;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import cn.dorvemex.timchat.TIMHelper;
import cn.toolbox.NetworkRoundImageView;

import java.util.List;

public class FollowMessageAdapter extends MyListAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so clearing it after a delete also clears the caller's list.
	 */
	private List<MessageBean> followList;

	private RemindDialog remindDialog;
	private TipsDialog tipsDialog;
	/**
	 * Bound to the main looper so the listener callbacks can post dialog and toast work onto the
	 * UI thread.
	 */
	private Handler handler;

	private static final String TAG = "FollowMessageAdapter";

	public FollowMessageAdapter(Context context, List<MessageBean> list) {
		this.context = context;
		this.followList = list;
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Requires the context given to the constructor to be an Activity, because the cast fails
	 * otherwise.
	 */
	public void refreshList() {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		return followList.size();
	}

	@Override
	public Object getItem(int position) {
		return followList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is stored under a resource-id key rather than the plain tag, so a recycled
		// view that lacks that key is re-inflated instead of being cast.
		if (convertView == null
				|| convertView.getTag(R.drawable.ic_launcher) == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.follow_list_item, parent, false);
			holder = buildHolder(convertView);
			convertView.setTag(R.drawable.ic_launcher, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.drawable.ic_launcher);
		}
		holder.avatarView.setRoundAngle(Constant.AVATAR_ANGLE);
		holder.avatarView.setDefaultImageResId(R.drawable.default_icon);
		holder.avatarView.setErrorImageResId(R.drawable.pic_error_b);
		// The row text comes from the message content, and the avatar comes from its resource URL
		// loaded through the shared image loader.
		MessageBean message = followList.get(position);
		holder.accountView.setText(message.getContent());
		holder.avatarView.setImageUrl(message.getResource(), BabyApi
				.getInstance(context).getImageLoader());

		return convertView;
	}

	public void deleteAll() {
		deleteFollowingMessages();
	}

	/**
	 * Any dialog still on screen is dismissed before a new one is created, so repeated calls do
	 * not leave an earlier dialog showing with no field pointing to it.
	 */
	private void deleteFollowingMessages() {
		if (remindDialog != null && remindDialog.isShowing()) {
			remindDialog.dismiss();
		}
		remindDialog = new RemindDialog(context, R.layout.dialog_remind,
				R.style.mdialog, R.string.deleting_following_messages,
				Constant.DIALOG_CANNOT_DISMISS);
		// Back and outside touches cannot close the dialog; the callbacks below dismiss it.
		remindDialog.setCancelable(false);
		remindDialog.setCanceledOnTouchOutside(false);
		remindDialog.show();

		BabyApi.getInstance(context).deleteAllMessages(1,
				new SimpleAPIListener() {

					@Override
					public void onResult(Object result) {
						// Both lists are cleared before the refresh and the broadcast, so
						// receivers that reload see the shared TIMHelper list already empty.
						followList.clear();
						TIMHelper.getInstance().getFollowMessageList().clear();
						refreshList();
						LocalBroadcastManager.getInstance(context)
								.sendBroadcast(
										new Intent("action_refresh_follow_msg"));
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Nulling the field after dismissal means the next deleteAll
								// starts with no stale dialog to close.
								if (remindDialog != null) {
									remindDialog.dismiss();
									remindDialog = null;
								}

								ToastUtils.show(context,
										"删除关注消息成功" ,
										Toast.LENGTH_SHORT);
							}
						});
					}

					@Override
					public void onError(Object e, int errno) {
						Log.e(TAG, "删除关注消息失败:" + e.toString() + ",错误代码:"
								+ errno);
						// errno 401 hands the user back to the login scene and skips the failure
						// toast; any other code dismisses the dialog and shows a long toast.
						if (errno == 401) {
							MyApplication.backToLoginScene(context);
						} else {
							handler.post(new Runnable() {

								@Override
								public void run() {
									if (remindDialog != null) {
										remindDialog.dismiss();
										remindDialog = null;
									}

									ToastUtils.show(context, "删除关注消息失败",
											Toast.LENGTH_LONG);
								}
							});
						}
					}
				});
	}

	/**
	 * Looks up the avatar and name views once per inflated row so getView does not repeat
	 * findViewById on every bind.
	 */
	private ViewHolder buildHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.avatarView = (NetworkRoundImageView) view
				.findViewById(R.id.avatar_rivid);
		holder.accountView = (TextView) view.findViewById(R.id.username);
		return holder;
	}

	private static class ViewHolder {
		TextView accountView;
		NetworkRoundImageView avatarView;
	}
}
