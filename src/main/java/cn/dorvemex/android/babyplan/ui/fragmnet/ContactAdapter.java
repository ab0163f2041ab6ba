/*
 * Backs the contacts list. If the stored UserInfo has a regarded baby at construction, a leading
 * row for that baby's family group appears ahead of the chat users. Every position-to-data mapping
 * shifts user indices by one when that baby exists: getCount, getItem, getView and the click
 * handler. Tapping the group row opens a group chat on the baby's group id, and tapping a user row
 * opens the user info screen through ToDetailUserInfo.
 */
package cn.dorvemex.android.babyplan.ui.fragmnet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.UserUtils;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.ChatUserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.TipsDialog;
import cn.dorvemex.android.babyplan.ui.UserInfoScene;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.timchat.activity.TIMChatActivity;
import cn.toolbox.NetworkRoundImageView;

import com.tencent.TIMConversationType;

import java.util.List;

public class ContactAdapter extends BaseAdapter {
	private static final String TAG = "ContactAdapter";
	private LayoutInflater layoutInflater;
	private Context context;
	private List<ChatUserInfo> userList;
	private int res;

	private TipsDialog remindDialog;
	private TipsDialog tipsDialog;
	/**
	 * Read once in the constructor, so the extra group row appears or disappears only when a new
	 * adapter is built.
	 */
	private BabyInfo curBaby;

	public ContactAdapter(Context _context, int resource,
			List<ChatUserInfo> objects) {
		context = _context;
		res = resource;
		userList = objects;
		layoutInflater = LayoutInflater.from(context);
		curBaby = UserInfo.getUserInfo(context).getRegardBaby();
	}

	/**
	 * Replaces the backing list reference and redraws; the group row still depends on the baby
	 * captured at construction.
	 */
	public void updateListView(List<ChatUserInfo> list) {
		userList = list;
		notifyDataSetChanged();
	}

	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			// The layout passed as resource must contain the avatar, name, group_tag, friend_tag
			// and contact_item ids, and it is inflated without a parent.
			view = layoutInflater.inflate(res, null);

			holder.avatar = (NetworkRoundImageView) view
					.findViewById(R.id.avatar);
			holder.nameTextview = (TextView) view.findViewById(R.id.name);
			holder.groupTag = (LinearLayout) view.findViewById(R.id.group_tag);
			holder.friendTag = (LinearLayout) view.findViewById(R.id.friend_tag);
			holder.contactItem = (LinearLayout) view
					.findViewById(R.id.contact_item);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		view.setVisibility(View.VISIBLE);
		holder.avatar.setRoundAngle(Constant.AVATAR_ANGLE);
		// Both tags are hidden again on each bind because a recycled view may previously have
		// shown the group row.
		holder.groupTag.setVisibility(View.GONE);
		holder.friendTag.setVisibility(View.GONE);
		// With a regarded baby, the first row is that baby's family group
		if (position == 0 && curBaby != null) {
			holder.groupTag.setVisibility(View.VISIBLE);
			holder.friendTag.setVisibility(View.VISIBLE);
			holder.nameTextview.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			holder.nameTextview.setText(curBaby.getNickname() + "的亲子圈");
			holder.avatar.setDefaultImageResId(R.drawable.dear_message_icon);
			holder.avatar.setImageUrl("",
					BabyApi.getInstance(context).getImageLoader());
		} else {
			ChatUserInfo user = null;
			if (curBaby != null) {
				// Example: with a baby and three users, getCount is 4 and position 2 reads
				// userList.get(1); without a baby, position 2 reads userList.get(2).
				user = userList.get(position - 1);
			} else {
				user = userList.get(position);
			}

			// Ellipsize is set on each bind because the group row switches it to MIDDLE and
			// recycled views keep that setting.
			holder.nameTextview.setEllipsize(TextUtils.TruncateAt.END);

			holder.avatar.setDefaultImageResId(R.drawable.default_icon);
			// A null entry only logs its position; no name or avatar URL is set for that row.
			if (user == null) {
				Log.d(TAG, "" + position);
			} else {
				holder.nameTextview.setText(UserUtils.getShowNick(user
						.getHxusername()));
				holder.avatar.setImageUrl(BabyApi.getLoadHeadUriFormName(user
						.getAvatar()), BabyApi.getInstance(context)
						.getImageLoader());
			}
		}

		// A new listener is attached on each bind and captures the final position, so it matches
		// the row currently shown.
		holder.contactItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A group row whose group id is empty fails every branch below, so tapping it does
				// nothing.
				if (position == 0 && curBaby != null && !TextUtils.isEmpty(curBaby.getGroupId())) {
					Intent intent = new Intent(context , TIMChatActivity.class);
					intent.putExtra("chatType", TIMConversationType.Group);
					intent.putExtra("identify", curBaby.getGroupId());
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				} else if (curBaby == null) {
					ToDetailUserInfo(userList.get(position));
				} else if (position > 0) {
					ToDetailUserInfo(userList.get(position - 1));
				}
			}
		});

		return view;
	}

	@Override
	public Object getItem(int position) {
		if (curBaby == null) {
			return userList.get(position);
		}
		// Position 0 returns the BabyInfo rather than a ChatUserInfo, so callers must check the
		// type before casting.
		return position == 0 ? curBaby : userList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// Adds one row for the family group when a baby is set.
		return curBaby != null ? userList.size() + 1 : userList.size();
	}

	/**
	 * Expects a non-null user. Its string form goes in the "userInfo" extra with mode 3, and the
	 * context must be an Activity for the slide transition.
	 */
	public void ToDetailUserInfo(ChatUserInfo user) {
		Intent intent = new Intent(context, UserInfoScene.class);
		intent.putExtra("userInfo", user.toString());
		intent.putExtra("mode", 3);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	private static class ViewHolder {
		TextView nameTextview;
		NetworkRoundImageView avatar;
		LinearLayout groupTag;
		LinearLayout friendTag;
		LinearLayout contactItem;
	}
}
