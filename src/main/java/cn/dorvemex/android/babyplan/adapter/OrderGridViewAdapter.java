/*
 * Feeds a grid of thirteen routine order items, each drawn from the parallel name and icon arrays
 * at the same index. When a view is bound, the adapter asks the command manager whether a command
 * is running and whether its type matches the command type list at that index; if so, the item's
 * indicator view is shown and spun by one shared rotation animator, otherwise it is hidden.
 * Because the animator is shared, starting it on one item detaches it from the item it was
 * spinning before.
 */
package cn.dorvemex.android.babyplan.adapter;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.command.CommandConstant;
import cn.dorvemex.android.babyplan.command.CommandManagerV2;
import cn.dorvemex.android.babyplan.runnable.CountDownInBackgroundThread;
import cn.dorvemex.timchat.TIMHelper;

public class OrderGridViewAdapter extends BaseAdapter{
	
	/**
	 * Index order must match ITEM_PIC_IDS and CommandConstant.COMMAND_TYPE_LIST, since getView
	 * reads all three at the same position; getCount takes this array's length, so the other two
	 * need at least as many entries.
	 */
	public static String[] ITEM_NAME = {"刷牙洗脸","吃饭","睡觉","玩耍","上厕所","洗澡","打扫","喝水","关机","吃药","做作业","上学","吃水果"};
	public static int[] ITEM_PIC_IDS = {R.drawable.icon_order_wash,R.drawable.icon_order_eat,R.drawable.icon_order_sleep,R.drawable.icon_order_play,R.drawable.icon_order_toilet,
										R.drawable.icon_order_bath,R.drawable.icon_order_cleanup,R.drawable.icon_order_drink,R.drawable.icon_order_shutdown,R.drawable.icon_order_medicine,
										R.drawable.icon_order_do_homework,R.drawable.icon_order_school,R.drawable.icon_order_fruit};
	
	private Context mContext;
	/**
	 * Looked up in the chat helper's thread map under the current regard name, here and again in
	 * setThread.
	 */
	private CountDownInBackgroundThread thread;
	/**
	 * Loaded once for the whole grid; startAnim retargets it, so at most one indicator rotates at
	 * a time.
	 */
	private ObjectAnimator animator;

	private class ViewHolder{
		private ImageView itemPic;
		private TextView itemName;
		private ImageView realTimeAnimView;
	}

	public OrderGridViewAdapter(Context context){
		mContext = context;
		thread = TIMHelper.getInstance().getThreadMap().get(UserInfo.getUserInfo(context).getRegardName());
		animator =(ObjectAnimator) AnimatorInflater.loadAnimator(mContext, R.animator.command_rotation);
	}

	/**
	 * Repeats the constructor's lookup with the regard name read now, so a later change of name is
	 * picked up.
	 */
	public void setThread() {
		thread = TIMHelper.getInstance().getThreadMap().get(UserInfo.getUserInfo(mContext).getRegardName());
	}

	@Override
	public int getCount() {
		return ITEM_NAME.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled views already carry their ViewHolder in the tag, so findViewById runs only when
		// a new item is inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order, null);
			viewHolder.itemPic = (ImageView) convertView.findViewById(R.id.item_order_image);
			viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_order_name);
			viewHolder.realTimeAnimView = (ImageView ) convertView.findViewById(R.id.read_time_anim_view);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Margins are set on every bind, for new and recycled views alike, to the dimen_5dp value
		// converted to whole pixels.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.realTimeAnimView.getLayoutParams();
		params.leftMargin = (int) mContext.getResources().getDimension(R.dimen.dimen_5dp);
		params.topMargin = (int)mContext.getResources().getDimension(R.dimen.dimen_5dp);
		viewHolder.realTimeAnimView.setLayoutParams(params);
		CommandManagerV2 cm = CommandManagerV2.getInstance(mContext);
		// The indicator shows only while a command executes and its type equals
		// COMMAND_TYPE_LIST[position]; e.g. position 2, the third item, lights up only for the
		// third command type.
		if(cm.isCommandExecuting() && cm.getCurCommand().getCommandType().equals(CommandConstant.COMMAND_TYPE_LIST[position])){
			viewHolder.realTimeAnimView.setVisibility(View.VISIBLE);
			startAnim(viewHolder.realTimeAnimView);
		}else{
			// Only the view's own animation is cleared here; the shared animator keeps its target
			// until startAnim moves it.
			viewHolder.realTimeAnimView.clearAnimation();
			viewHolder.realTimeAnimView.setVisibility(View.INVISIBLE);
		}
		viewHolder.itemPic.setImageResource(ITEM_PIC_IDS[position]);
		viewHolder.itemName.setText(ITEM_NAME[position]);
		return convertView;
	}

	private void startAnim(ImageView realTimeAnimView) {
		// Cancels and detaches the animator first so the previously spinning indicator stops
		// before the animator moves to the new view.
		stopAnim();
		animator.setTarget(realTimeAnimView);
		animator.start();
	}

	private void stopAnim() {
		animator.cancel();
		animator.setTarget(null);
	}
}
