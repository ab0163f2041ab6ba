/*
 * Maps each string key in apList to one grid cell with an icon selector and a label, matching keys
 * against fixed strings and the stored email and SMS package names. A tap on a cell's button sends
 * its position to hideShareMenu of the hosting PlatformShareActivity, so the context passed in
 * must be that activity, since it is cast when clicked.
 */
package cn.dorvemex.android.babyplan.platformshare;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.widget.MyImageButton;

import java.util.ArrayList;

public class ShareGridViewAdapter extends BaseAdapter {
	
	private String TAG = "lqn-ShareGridViewAdapter";
	private LayoutInflater inflater = null;
	private Context context;
	private ArrayList<String> apList = new ArrayList<String>();
	/**
	 * The setters ignore null, leaving these fields at their current value.
	 */
	private String emailPackageName = "";
	private String mmsPackageName = "";
	
	
	public ShareGridViewAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		apList = new ArrayList<String>();
	}
	public void setlist(ArrayList<String> listName) {
		// Keeps the caller's list rather than a copy; PlatformShareActivity reads the keys back
		// through getList.
		apList = listName;
	}
	public ArrayList<String> getList() {
		return apList;
	}
	
	public void setEmail(String emailPackageName){
		if(emailPackageName != null){
			this.emailPackageName = emailPackageName;
		}		
		
	}
	
	public void setMms(String mmsPackageName){
		if(mmsPackageName != null){
			this.mmsPackageName = mmsPackageName;
		}		
	}
	
	private class ApItem {
		MyImageButton myButton;
		RelativeLayout relativeLayout;
		TextView textView;
	}

	@Override
	public int getCount() {
		return apList.size();
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are provided; callers read keys through getList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		 return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ApItem apItem;
		// The inflated cell's child views are looked up once and cached in its tag, so a reused
		// cell skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.platformshare_griditem, null);

			apItem = new ApItem();			
			apItem.myButton = (MyImageButton)convertView.findViewById(R.id.image_id);
			apItem.textView = (TextView) convertView.findViewById(R.id.text_id);
			apItem.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.layout_id);	
			
			convertView.setTag(apItem);
		}else {
			apItem = (ApItem)convertView.getTag();
		}
		// Keys are checked in order and the first match sets the icon and label.
		if (apList.get(position).equals("com.sina.weibo")) {
			apItem.myButton.setBtnSelector(R.drawable.sinaweibo0, R.drawable.sinaweibo1);
			apItem.textView.setText("新浪微博");
		} else if (apList.get(position).equals("com.tencent.WBlog")) {
			apItem.myButton.setBtnSelector(R.drawable.txwb0, R.drawable.txwb1);
			apItem.textView.setText("腾讯微博");
		} else if(apList.get(position).equals("com.tencent.mm")){
			apItem.myButton.setBtnSelector(R.drawable.weixin_icon, R.drawable.weixin_icon);
			apItem.textView.setText("微信好友");
		} else if(apList.get(position).equals("com.tencent.mm1")){
			apItem.myButton.setBtnSelector(R.drawable.circlefriends0, R.drawable.circlefriends1);
			apItem.textView.setText("微信朋友圈");
		} else if(apList.get(position).equals(emailPackageName)){
			apItem.myButton.setBtnSelector(R.drawable.email0, R.drawable.email1);
			apItem.textView.setText("邮件");
		} else if(apList.get(position).equals(mmsPackageName)){
			apItem.myButton.setBtnSelector(R.drawable.mms0, R.drawable.mms1);
			apItem.textView.setText("短信");
		} else if(apList.get(position).equals("com.tencent.mobileqq")){
			apItem.myButton.setBtnSelector(R.drawable.qq_icon, R.drawable.qq_icon);
			apItem.textView.setText("QQ好友");
		} else if(apList.get(position).equals("com.tencent.mobileqq1")){
			apItem.myButton.setBtnSelector(R.drawable.qzone0, R.drawable.qzone1);
			apItem.textView.setText("QQ空间");
		} else if(apList.get(position).equals("more")) {
			apItem.myButton.setBtnSelector(R.drawable.share_more0, R.drawable.share_more1);
			apItem.textView.setText("更多");
		}
		
		// The position is set again on each bind because reused cells move between positions; the
		// shared listener reads it back on click.
		apItem.myButton.setTag(position);
		apItem.myButton.setOnClickListener(mClickListener);
		return convertView;
	}
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v(TAG, "------------shareGridView--mClickListener---");
			int position = (Integer)v.getTag();
			// Rejects a tag that no longer fits the current list.
			if (isValid(position)){
				((PlatformShareActivity)context).hideShareMenu(position);
			}
		}
	};
	
	private boolean isValid(int position) {
		// For a list of 3, positions 0 to 2 pass and 3 or -1 fail.
		if (apList != null && apList.size() != 0
				&& position >= 0 && position < apList.size()) {
			return true;
		}
		return false;
	}
}
