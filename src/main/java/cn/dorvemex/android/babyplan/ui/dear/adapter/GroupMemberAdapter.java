/*
 * Binds a list of group member usernames to rows that show an avatar and a nickname, resolving
 * each name against the user map that TIMHelper returns at construction. The logged-in user is
 * drawn from the locally stored UserInfo, and other known users from their ChatUserInfo. Usernames
 * missing from the map get a fixed placeholder nickname and an empty image URL. Tapping an avatar
 * opens a user info screen, reading the user from the view's tag so that a recycled row opens the
 * member it currently shows.
 */
package cn.dorvemex.android.babyplan.ui.dear.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.AvatarUtils;
import cn.dorvemex.android.babyplan.Util.UserUtils;
import cn.dorvemex.android.babyplan.bean.ChatUserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.ui.UserInfoScene;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.timchat.TIMHelper;
import cn.toolbox.NetworkRoundImageView;

import com.tencent.TIMManager;

import java.util.List;
import java.util.Map;

public class GroupMemberAdapter extends BaseAdapter {

	private Context context;
	private List<String> members;
	/**
	 * Fetched once in the constructor, so members added to TIMHelper later are not found here
	 * until a new adapter is built.
	 */
	private Map<String, ChatUserInfo> allUser;

	public GroupMemberAdapter(Context context, List<String> groupMembers) {
		this.context=context;
		members=groupMembers;
		allUser = TIMHelper.getInstance().getAllUser();
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public String getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the layout root's own layout parameters are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.group_members_item, null);
			holder.imageView = (NetworkRoundImageView) convertView.findViewById(R.id.avatar);
			holder.textView = (TextView) convertView.findViewById(R.id.nickname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String username = getItem(position);
		ChatUserInfo user = allUser.get(username);
		holder.imageView.setDefaultImageResId(R.drawable.default_avatar);
		if(user != null) {
		    convertView.setVisibility(View.VISIBLE);
		    // For the logged-in user, the nickname and avatar thumbnail come from the locally
		    // stored UserInfo rather than the map entry.
		    if(username.equals(TIMManager.getInstance().getLoginUser())){
		    	UserInfo  userInfo= UserInfo.getUserInfo(context);
                holder.textView.setText(userInfo.getmNickName());
                holder.imageView.setRoundAngle(Constant.AVATAR_ANGLE);
                holder.imageView.setImageUrl(AvatarUtils.thumbAvatar(userInfo.getmAvatarUrl()), BabyApi.getInstance(context).getImageLoader());
            } else {
            	String showName = UserUtils.getShowNick(context , user.getHxusername());
		        if(showName !=null){
			        // The display nick is shortened with a trailing ellipsis so it fits the width
			        // given by group_member_nick_text_width.
			        CharSequence subname = TextUtils.ellipsize(showName, holder.textView.getPaint(), context.getResources().getDimension(R.dimen.group_member_nick_text_width), TextUtils.TruncateAt.END);
			        holder.textView.setText(subname);
		        }
		        holder.imageView.setRoundAngle(Constant.AVATAR_ANGLE);
		        holder.imageView.setImageUrl(AvatarUtils.thumbAvatar(user.getAvatar()), BabyApi.getInstance(context).getImageLoader());
		    }
		} else {
			// Members missing from the map get a fixed placeholder nickname and an empty avatar
			// URL.
			holder.textView.setText("小小读书郎");
			holder.imageView.setRoundAngle(Constant.AVATAR_ANGLE);	
		    holder.imageView.setImageUrl("", BabyApi.getInstance(context).getImageLoader());
		}
		// The user, possibly null, is kept on the image view so the click handler reads the row's
		// current member instead of a captured variable.
		holder.imageView.setTag(user);
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, UserInfoScene.class);
				ChatUserInfo user=(ChatUserInfo) v.getTag();
				// A null tag (an unknown member) makes the tap do nothing.
				if (user != null) {
					// Your own avatar opens your profile through UIHelper; other users are passed
					// as their string form with mode 3. The context must be an Activity for the
					// transition call.
					if(user.getHxusername().equals(TIMManager.getInstance().getLoginUser())){
						UIHelper.showUserInfoScene(context, "user", 0);
					} else {
						intent.putExtra("userInfo", user.toString());
						intent.putExtra("mode", 3);
						context.startActivity(intent);
					}
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

		return convertView;
	}

	private static class ViewHolder {
		NetworkRoundImageView imageView; TextView textView;
	}

}
