/*
 * Lists the babies the signed-in user follows, each row showing account, nickname and avatar, with
 * a mark on the baby currently regarded or, in edit mode, a delete button instead. Switching the
 * regarded baby shows a blocking progress dialog, logs in as that baby through the API, then
 * fetches the current user info, stores the regard baby, parent and command flags, and broadcasts
 * action_regard_changed on the main thread. Deleting asks for confirmation, refuses when the
 * baby's parent id is the current user's, calls the cancel-regard API and, if no regarded baby
 * remains, switches to the first baby left. The remindDialog field is shared by these flows, each
 * new one dismissing the dialog before it.
 */
package cn.dorvemex.android.babyplan.adapter;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.BpPrefsKeeper;
import cn.dorvemex.android.babyplan.bean.CurrentUserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.command.CommandManagerV2;
import cn.dorvemex.android.babyplan.common.AlertDialog;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.common.TipsDialog;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import cn.dorvemex.timchat.Fook;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RegardListAdapter extends MyListAdapter {

	private static final String TAG = "lqn-"+RegardListAdapter.class
			.getSimpleName();
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts empty, then the constructor replaces it with the list UserInfo returns; getCount,
	 * getView and unFollowBaby all read this field.
	 */
	private List<BabyInfo> childList = new ArrayList<BabyInfo>();
	private MyApplication myApplication;
	private TipsDialog tipsDialog;
	private boolean isEdit = false;
	private RemindDialog remindDialog;
	/**
	 * Reference time for the 400 ms gap checked in the add-layout click handler.
	 */
	private long lastClickTime = 0;
	/**
	 * Bound to the main looper so refreshList and getUserInfo can post list updates and broadcasts
	 * from API callback code onto the UI thread.
	 */
	private android.os.Handler mHandler = new android.os.Handler(
			Looper.getMainLooper());

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Redraws every row, since edit mode decides both the delete button's visibility and which
	 * views are enabled.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		this.notifyDataSetChanged();
	}

	public RegardListAdapter(Activity context, MyApplication application) {
		mContext = context;
		myApplication = application;

		mLayoutInflater = LayoutInflater.from(context);
		UserInfo userInfo = UserInfo.getUserInfo(context);
		childList = userInfo.getRegardList();
	}

	/**
	 * Posts notifyDataSetChanged through mHandler, so it may be called from a callback that is not
	 * running on the UI thread.
	 */
	public void refreshList() {
		mHandler.post(new Runnable() {
			public void run() {
				RegardListAdapter.this.notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 15;
	}

	@Override
	public int getCount() {
		return childList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null instead of throwing.
		return position < childList.size() ? childList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The holder is kept under a keyed tag, with R.drawable.ic_launcher serving as the id key;
		// a view lacking that tag is inflated fresh and given a new holder.
		if (convertView != null && convertView.getTag(R.drawable.ic_launcher) != null) {
			viewHolder = (ViewHolder) convertView.getTag(R.drawable.ic_launcher);
		} else {
			convertView = mLayoutInflater.inflate(R.layout.regardlist_item,
					parent, false);
			viewHolder = buildHolder(convertView);
			convertView.setTag(R.drawable.ic_launcher, viewHolder);
		}

		if (position == childList.size()) {
			// add
			viewHolder.itemLayout.setVisibility(View.INVISIBLE);
			viewHolder.addLayout.setVisibility(View.VISIBLE);

		} else {
			BabyInfo babyInfo = childList.get(position);
			// chat list
			viewHolder.itemLayout.setVisibility(View.VISIBLE);
			viewHolder.addLayout.setVisibility(View.INVISIBLE);
			viewHolder.jidView.setText("帐号：" + StringUtils.escapeUserHost(babyInfo.getId()));
			viewHolder.nickNameView.setText("昵称：" + babyInfo.getNickname());
			ImageLoader.getInstance().displayImage(babyInfo.getAvatar(),
					viewHolder.thumbView, myApplication.avatarOptions);
			// Both marks are hidden at the start of each bind because a recycled row may still
			// show the previous baby's state.
			viewHolder.regardView.setVisibility(View.INVISIBLE);
			viewHolder.deleteButton.setVisibility(View.INVISIBLE);

			if (isEdit) {
				viewHolder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				// check which one is reagardNow
				BabyInfo regardBabyInfo = UserInfo.getUserInfo(mContext).getRegardBaby();
				if (regardBabyInfo != null
						&& babyInfo.getId().equals(regardBabyInfo.getId())) {
					viewHolder.regardView.setVisibility(View.VISIBLE);
				}
			}

			// Each clickable part carries its BabyInfo so listeners can read which baby was
			// tapped.
			viewHolder.itemLayout.setTag(babyInfo);
			viewHolder.deleteButton.setTag(babyInfo);
			viewHolder.addLayout.setTag(babyInfo);
		}

		// In edit mode the row body is disabled and only the delete button is enabled; outside
		// edit mode it is the reverse.
		if (isEdit) {
			viewHolder.itemLayout.setEnabled(false);
		} else {
			viewHolder.itemLayout.setEnabled(true);
		}
		if (isEdit) {
			viewHolder.deleteButton.setEnabled(true);
		} else {
			viewHolder.deleteButton.setEnabled(false);
		}

		viewHolder.addLayout
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Taps within 400 ms of lastClickTime are ignored; with lastClickTime at 0
						// the check passes.
						if (System.currentTimeMillis() - lastClickTime > 400) {
							Log.i(TAG, "-------addLayout");
							UIHelper.showSearchBabyScene(mContext, false);
						}
					}
				});

		return convertView;
	}

	private static class ViewHolder {
		LinearLayout itemLayout;
		ImageView thumbView;
		TextView jidView;
		TextView nickNameView;
		ImageView regardView;
		LinearLayout addLayout;
		Button deleteButton;
		ImageView addButton;
	}

	private ViewHolder buildHolder(View v) {
		ViewHolder h = new ViewHolder();
		h.itemLayout = (LinearLayout) v.findViewById(R.id.item_id);
		h.thumbView = (ImageView) v.findViewById(R.id.thumb);
		h.jidView = (TextView) v.findViewById(R.id.jid);
		h.nickNameView = (TextView) v.findViewById(R.id.nickname);
		h.regardView = (ImageView) v.findViewById(R.id.regard_now);
		h.deleteButton = (Button) v.findViewById(R.id.regard_delete);

		h.addLayout = (LinearLayout) v.findViewById(R.id.add_id);
		h.addButton = (ImageView) v.findViewById(R.id.add);
		return h;
	}

	/**
	 * Returns early for null or for the baby already regarded, so tapping the marked row starts no
	 * login.
	 */
	public void setChangeRegardBaby(final BabyInfo babyInfo) {
		if (babyInfo == null) {
			return;
		}
		BabyInfo regardBabyInfo = UserInfo.getUserInfo(mContext)
				.getRegardBaby();
		if (regardBabyInfo != null
				&& babyInfo.getId().equals(regardBabyInfo.getId())) {
			// Already regard
			return;
		}
		// The earlier dialog is dismissed before the field is overwritten; otherwise it would stay
		// on screen with no reference left to close it.
		if (remindDialog != null && remindDialog.isShowing()) {
			remindDialog.dismiss();
		}
		remindDialog = new RemindDialog(mContext, R.layout.dialog_remind,
				R.style.mdialog, R.string.change_regard_account, Constant.DIALOG_CANNOT_DISMISS);
		remindDialog.setCancelable(false);
		remindDialog.show();

		Log.d(TAG, "Change regard baby " + babyInfo.getId());
		// On success the command manager gets the baby's getHxusername value, not its id, and the
		// local regard baby is set before getUserInfo reloads the user info from the server.
		BabyApi.getInstance(mContext).babyLogin(babyInfo.getId(),
				new SimpleAPIListener() {

					@Override
					public void onResult(Object result) {
						remindDialog.dismissDialogToastMsg(mContext, R.string.change_regard_suc);
						CommandManagerV2.getInstance(mContext).setBabyId(babyInfo.getHxusername());
						UserInfo.getUserInfo(mContext).setRegardBaby(babyInfo);

						getUserInfo();
					}

					@Override
					public void onError(Object e, int errno) {
						// 401 dismisses the dialog and returns to the login scene, 404 shows the
						// login_baby_error text, and any other code shows the error object's text.
						if (errno == 401) {
							remindDialog.dismiss();
							MyApplication.backToLoginScene(mContext);
						} else if (errno == 404) {
							remindDialog.dismissDialogToastMsg(mContext, mContext.getString(R.string.login_baby_error));
						} else {
							remindDialog
									.dismissDialogToastMsg(mContext, e.toString());
						}
					}

				});
	}

	// get UserInfo from the net
	private void getUserInfo() {
		// Closes the switching dialog, which the login success path has already asked to dismiss
		// with a toast, before the fetch starts.
		if (remindDialog != null && remindDialog.isShowing()) {
			remindDialog.dismiss();
		}
		BabyApi.getInstance(mContext).getCurrentUserInfo(
				new SimpleAPIListener() {

					@Override
					public void onResult(Object result) {
						remindDialog.dismiss();
						Log.v(TAG, result.toString());
						JSONObject jsonObject = (JSONObject) result;
						Gson gson = new Gson();
						// The JSON response is parsed with Gson into CurrentUserInfo; only when it
						// contains a baby are the regard baby and the parent and send-command
						// flags stored and written to preferences, followed by a group member
						// fetch.
						CurrentUserInfo currentUserInfo = gson.fromJson(
								jsonObject.toString(), CurrentUserInfo.class);
						Log.v(TAG, currentUserInfo.toString());
						Log.d(TAG,
								"get current regard baby "
										+ (currentUserInfo.getBaby() != null
												? currentUserInfo.getBaby().getId() : null));
						if (currentUserInfo != null
								&& currentUserInfo.getBaby() != null) {
							UserInfo userInfo = UserInfo
									.getUserInfo(mContext);
							Log.v(TAG, currentUserInfo.getBaby().toString());
							userInfo.setRegardBaby(currentUserInfo.getBaby());
							userInfo.setIsParent(currentUserInfo.isParent());
							userInfo.setIsSendCommand(currentUserInfo
									.isSendCommand());
							BpPrefsKeeper.write(mContext, userInfo);
							Fook.asyncFetchGroupMembers();
						} 
						// Posted whether or not a baby came back, so action_regard_changed
						// receivers and the list refresh in both cases.
						mHandler.post(new Runnable() {
							public void run() {
								// announce that the regarded baby changed
								LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
								Intent intent = new Intent("action_regard_changed");
								localBroadcastManager.sendBroadcast(intent);

								notifyDataSetChanged();
							}
						});
					}

					@Override
					public void onTokenInValide(Object e) {
						remindDialogDismiss();
						MyApplication.backToLoginScene(mContext);
					}

					@Override
					public void onError(Object e, int errno) {
						if (remindDialog != null) {
							remindDialog
									.dismissDialogToastMsg(mContext, e.toString());
						}
					}

				});
	}

	// delete
	public void deleteRegardBaby(final BabyInfo babyInfo) {
		if (babyInfo == null) {
			Log.e(TAG, "babyInfo is null");
			return;
		}
		// The ask_cancel_regard resource is used as a String.format pattern, filled with the
		// escaped nickname.
		String tips = mContext.getString(R.string.ask_cancel_regard);
		tips = String.format(tips, StringUtils.escapeUserHost(babyInfo.getNickname()));

		AlertDialog dialog = new AlertDialog(mContext, tips, "确定", "取消",
				new AlertDialog.AlertDialogListener() {

					@Override
					public void onClickButton(AlertDialog alertDialog, int id) {
						// Only button id 1 goes on to unFollowBaby; other ids do nothing here.
						if (id == 1) {
							unFollowBaby(babyInfo);
						}
					}
				});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	private void unFollowBaby(final BabyInfo babyInfo) {
		UserInfo currentUser = UserInfo
				.getUserInfo(mContext);
		// Removal is refused when the baby's parent id equals the current user's id as a string,
		// e.g. parent id "42" and uid 42; a cancel_regard_fail toast is shown and no request is
		// sent.
		if (babyInfo.getParentId().equals(
				String.valueOf(currentUser.getmUId()))) {
			// creator not allow delete
			ToastUtils.show(mContext,
					R.string.cancel_regard_fail,
					Toast.LENGTH_SHORT);

			return;
		}
		if (remindDialog != null && remindDialog.isShowing()) {
			remindDialog.dismiss();
		}
		remindDialog = new RemindDialog(mContext, R.layout.dialog_remind,
				R.style.mdialog, R.string.cancel_regard_account, Constant.DIALOG_CANNOT_DISMISS);
		remindDialog.setCancelable(false);
		remindDialog.show();

		BabyApi.getInstance(mContext).cancelRegard(babyInfo.getId(),
				new SimpleAPIListener() {
					@Override
					public void onResult(Object obj) {
						Log.w(TAG, "onResult:" + obj.toString());
						if (remindDialog != null && remindDialog.isShowing()) {
							remindDialog
									.dismissDialogToastMsg(
											mContext,
											R.string.cancel_regard_suc);
						}

						UserInfo userInfo = UserInfo
								.getUserInfo(mContext);
						// Preferences are written first, then the baby is dropped from UserInfo
						// and from childList, and a refresh is posted to the main looper.
						BpPrefsKeeper.write(mContext, userInfo);
						userInfo.deleteRegardBaby(mContext, babyInfo);
						childList.remove(babyInfo);
						refreshList();

						// If UserInfo reports no regard baby afterwards and babies remain, the
						// first one is regarded through setChangeRegardBaby, which opens its own
						// dialog and login request.
						if (userInfo.getRegardBaby() == null
								&& childList.size() > 0) {
							// regard first one
							setChangeRegardBaby(childList.get(0));
						}
					}

					@Override
					public void onError(Object obj, int errorCode) {
						Log.e(TAG, "onError:" + obj.toString()
								+ " errorCode:" + errorCode);
						// 401 returns to the login scene; other codes show the error text, but
						// only while the dialog is still showing.
						if (errorCode == 401) {
							if (remindDialog != null
									&& remindDialog.isShowing()) {
								remindDialog.dismiss();
							}
							MyApplication.backToLoginScene(mContext);
						} else {
							if (remindDialog != null
									&& remindDialog.isShowing()) {
								remindDialog.dismissDialogToastMsg(
										mContext, obj.toString());
							}
						}
					}
				});
	}

	/**
	 * Besides dismissing, nulls the field, so the null checks elsewhere in this class skip the old
	 * dialog.
	 */
	public void remindDialogDismiss() {
		if (remindDialog != null) {
			remindDialog.dismiss();
			remindDialog = null;
		}
	}
}
