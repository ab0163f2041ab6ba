/*
 * Turns a list of MessageBean records into list rows of five layouts: picture, sound, action
 * start, action award and action end. getItemViewType picks the layout from each message's msgType
 * and resourceType. getView builds or reuses a holder for that layout, fills it, tags each
 * clickable view with its row position and attaches shared listeners. Those listeners read the
 * position back, check it with isValid and call getClickItemParam, which copies the clicked
 * message's id, time, type and URL into fields that deleteMessage later reads. Sound playback is
 * tracked by each message's horn-playing flag, which resetListState clears across the whole list.
 */
package cn.dorvemex.android.babyplan.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.FileUtils;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.AlertDialog;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.MessageMutiDialog;
import cn.dorvemex.android.babyplan.common.PlayAmr;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.ui.dear.MessageBean;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowAdapter extends MyListAdapter {
	protected static String TAG="abc-ShowAdapter";
	private MyApplication myApplication;
	
	private LayoutInflater inflater;
	private Context mContext;
	private List<MessageBean> showList;
	private int adapterId;
	
	/**
	 * Blocking dialog shown while a delete request runs. It is created lazily and set back to null
	 * when the request finishes, so each delete builds a fresh one.
	 */
	private RemindDialog remindDialog;
	
	/**
	 * Resource URLs of the last clicked message, set by getClickItemParam. A sound row writes
	 * voiceUrl and every other type writes picUrl; deleteMessage clears both.
	 */
	private String voiceUrl="";
	private String picUrl="";
	
	/**
	 * regardName is passed as given to the action-start scene. nickName starts from the same
	 * argument and is replaced by the current baby's nickname when one exists.
	 */
	private String regardName,nickName;
	private String babyJid;
	
	/**
	 * Lists handed to the image pager. getPicUrl clears and refills them on each picture click
	 * instead of allocating new ones.
	 */
	private ArrayList<String> imageUrl;
	private ArrayList<String> thumbUrl;

	/**
	 * setRegardName must run after mContext is assigned, because it reads the stored user info
	 * through mContext.
	 */
	public ShowAdapter(MyApplication myApplication,Context mContext, 
			List<MessageBean> showList, int adapterId,String regardName,String babyJid) {
		super();
		this.myApplication = myApplication;
		this.mContext = mContext;
		this.adapterId = adapterId;
		this.inflater = LayoutInflater.from(mContext);
		this.showList = showList;
		
		setRegardName(regardName, babyJid);
	}
		
	/**
	 * Null or empty arguments are stored as "" in babyJid and regardName.
	 */
	public void setRegardName(String regardName, String babyJid) {
		if (StringUtils.isEmpty(babyJid))
		{
			this.babyJid="";
		}
		else
		{
			this.babyJid=babyJid;
		}	
		
		if (StringUtils.isEmpty(regardName))
		{
			this.regardName="";
		}
		else
		{
			this.regardName=regardName;
		}	
		
	    nickName=regardName;
		// The baby's nickname overrides nickName only when myApplication was supplied and the
		// regard baby has a non-empty nickname.
		BabyInfo curBaby=UserInfo.getUserInfo(mContext).getRegardBaby();
		if(myApplication!=null && curBaby!=null)
		{
			String nick=curBaby.getNickname();
			if(!StringUtils.isEmpty(nick))
			{
				nickName=nick;
			}
		}					
	}

	public List<MessageBean> getShowList()
	{
		return showList;
	}
	/**
	 * Only swaps the reference. Callers must call notifyDataSetChanged themselves for the rows to
	 * redraw.
	 */
	public void setShowList(List<MessageBean> showList)
	{
		this.showList = showList;
	}
	
    /**
     * Stops any playing clip first, then clears every row's horn flag and redraws, so no sound
     * checkbox stays checked. Every click handler calls it before acting, and playback completion
     * calls it too.
     */
    public void resetListState()
    {
    	stopPlaySound();
    	if (showList!=null)
    	{
	    	for (int i=0;i<showList.size();i++)
	    	{
	    		showList.get(i).setIsHornPlaying(0);
	    	}
	    	notifyDataSetChanged();
    	}
    }
    
    /**
     * PlayAmr is a shared player. This does nothing when no player instance exists.
     */
    public void stopPlaySound()
    {
    	if(PlayAmr.getPlayAmr()!=null)
    	{
    		PlayAmr.getPlayAmr().stopAmr();
    	}  	
    }
	
	//////////////// 删除 信息 begin /////////////////
	
    private int logId;
    private long time;
    private int type;
 	   
    /**
     * Deletes the message chosen by the most recent click or long click. The id and its row index
     * are captured in finals first, because the fields are reset at the end of this method while
     * the request is still pending. On success the row is removed and the list redrawn. On failure
     * the dialog is dismissed and either the login screen or a toast follows.
     */
    public void deleteMessage() {	
    	final int logId1=this.logId;
    	// -1 when the id is no longer in the list; the success callback then leaves the list
    	// untouched.
    	final int position=getListPosition(logId1);
 	   try
 	   {
 		   switch (type) {
 		   // Only sound messages have a cached file, named from voiceUrl, and it is deleted before
 		   // the server answers.
 		   case Constant.TYPE_SOUND_TEXT8:
 			   FileUtils.deleteFile(mContext, PathUtils.getCacheCommonPath(),
 					   StringUtils.getMusicNameFromUrl(voiceUrl), false);
 			   break;
 		   }
 		   if(remindDialog==null)
 		   {
 			   remindDialog=new RemindDialog(mContext,R.layout.dialog_remind,R.style.mdialog,R.string.delete_show_message,Gravity.CENTER);
 		   }
 		   remindDialog.setCancelable(false);
 		   remindDialog.show();
 		   BabyApi.getInstance(mContext).deleteMessage(logId1, new SimpleAPIListener() { 		   
			@Override
			public void onResult(Object result) {
				try
				{
					if (position!=-1)
					{
						// The list is changed in the callback itself; only the dialog dismissal
						// and the redraw go through runOnUiThread. mContext must be an Activity,
						// or the cast throws and the catch below only prints the stack trace.
						showList.remove(position);
					}
					((Activity)mContext).runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							if (remindDialog!=null)
							{
								remindDialog.dismiss();
								remindDialog=null;
							}
							notifyDataSetChanged();
						}
					});					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Object e, int errno) {
 				Log.e(TAG, "删除活动信息失败:"+e.toString()+",错误代码:"+errno);
 		    
				if (remindDialog!=null)
				{
					remindDialog.dismiss();
					remindDialog=null;
				}
				// Error code 401 sends the user back to the login scene; any other code shows a
				// long toast.
				if(errno==401)
	 	    	{
	 	    		MyApplication.backToLoginScene(mContext);			
	 	    	}	 
	 	    	else
	 	    	{
	 	    		ToastUtils.show(mContext, "删除活动信息失败", Toast.LENGTH_LONG);
	 	    	}
			}
		});	
 	    } 
 	    catch (Exception e1)
 	    {
 	    }
 	    
        this.logId=0;
        this.time=0;
        this.picUrl="";
        this.voiceUrl="";
    }
    
 	//////////////// 删除 信息 end /////////////////
 	
 	
	//////////////// 显示 列表start /////////////////

	private class SoundItem {
		/**
		 * Holder for sound rows, kept as the row view's tag so a reused row skips findViewById.
		 * getView casts the tag back by view type, so a row view must only be reused for the same
		 * type.
		 */
		ImageView thumbView;
		TextView txtView;		
		ImageView txtClickView;
		/**
		 * Its checked state is redrawn from the message's horn-playing flag on every bind.
		 */
		CheckBox hornClickView;
	}
	
	/**
	 * Holder for picture rows; the text click area and the thumbnail click area get different
	 * click listeners.
	 */
	private class PicItem {
		ImageView thumbView;
		TextView txtView;
		ImageView txtClickView;
		ImageView thumbClickView;		
	}
		
    /**
     * Holder with no matching case in getView.
     */
    private class ActionTipItem
    {
    	RelativeLayout thumbLayout;
    	ImageView thumbView;
    	TextView txtView;
    	ImageView thumbClickView;  	
	}
	
    /**
     * Holder for action-start rows; both clickView and actionStartText open the action scene.
     */
    private class ActionStartItem
	{
    	ImageView clickView;
		TextView actionNameText;
		TextView actionStartText;
		ImageView thumbView;		
	}

    /**
     * Holder for award rows; the thumbnail is resized from fixed award dimensions on each bind.
     */
    private class ActionAwardItem
	{
    	ImageView clickView;	
		ImageView thumbView;	
		TextView actionAwardText;		
	}   
    
    /**
     * Holder for action-end rows, which have only the text view.
     */
    private class ActionEndItem
	{
		TextView actionEndText;		
	}
    
    /**
     * Shared click handler for text areas. The row position comes from the view's tag, and
     * positions outside the current list are ignored.
     */
    private View.OnClickListener textClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.w(TAG, "--------------textClickListener---text click");
			int position=(Integer) v.getTag();
			if(!isValid(position))
			{
				return ;
			}
			
			resetListState();
			
			MessageBean showDetail=showList.get(position);
			int type=getItemViewType(position);
			getClickItemParam(showDetail, type);

			String txt=showDetail.getContent();
			
			// If the resource JSON fails to parse, the remark is never parsed either, so both stay
			// null. Each type's branch returns early when an object it needs is null.
			JSONObject resourceObj = null, resourceRemark = null;			
			try {
				resourceObj = new JSONObject(showDetail.getResource());			
				resourceRemark = new JSONObject(showDetail.getRemark());				
            } catch (JSONException e) {
                e.printStackTrace();
            }	
						
			if (type==Constant.TYPE_PIC_TEXT8)
			{
				if(resourceObj==null||resourceRemark==null)
				{
					return ;
				}
				
				Log.d(TAG, "showDetail="+showDetail);
				int index= picUrl.lastIndexOf("/");
	    		// Thumbnail URL built from the last path segment, e.g. "a/b/c.jpg" gives
	    		// "a/b/c.jpg?imageView2/2/w/320/c.jpg". The height is scaled to width 320: 640
	    		// wide by 480 high gives 240, and a zero or absent width gives 0.
	    		String thumbUrl = picUrl+"?imageView2/2/w/320/" +  picUrl.substring(index+1);
	    		
	    		UIHelper.showPicDetailScene(mContext, Constant.SHOW_LIST_ID, position,
	    				logId, time, picUrl, thumbUrl, txt, 
	    				320, resourceObj.optInt("width") == 0 ? 0 : 320*resourceObj.optInt("height") / resourceObj.optInt("width"),
	    				resourceRemark.optInt("workId"), showDetail.getTargetId(), resourceRemark.optInt("babyId"));
			}
			else if (type==Constant.TYPE_SOUND_TEXT8)
			{
				if(resourceRemark==null)
				{
					return ;
				}
				
				UIHelper.showSoundDetailScene(mContext, Constant.SHOW_LIST_ID, position,
						time, voiceUrl, txt,
						resourceRemark.optInt("workId"), showDetail.getTargetId(), resourceRemark.optInt("babyId"));
			}			
			else if (type==Constant.TYPE_ACTION_START)
			{
				int aId = showDetail.getTargetId();
				UIHelper.showActionStartScene(mContext,Constant.SHOW_LIST_ID,aId,regardName,nickName);
			}
			else if (type==Constant.TYPE_ACTION_END)
			{
								
			}
			else if (type==Constant.TYPE_ACTION_AWARD)
			{
				// The award scene needs babyIdentifier from the remark, so a missing remark
				// aborts.
				if(resourceRemark==null)
				{
					return ;
				}
				
				int aId = showDetail.getTargetId();
				UIHelper.showActionAwardScene(
						mContext, Constant.SHOW_LIST_ID, aId,
						showDetail.getContent(),
						resourceRemark.optString("babyIdentifier"));
			}
		}
	};
	
	
    /**
     * Long click on any row opens the options dialog. It always returns true, even for stale
     * positions, so the event is consumed and no plain click follows.
     */
    private View.OnLongClickListener textLongClickListener=new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			Log.w(TAG, "--------------textLongClickListener---text click");
			int position=(Integer) v.getTag();
			if(!isValid(position))
			{
				return true;
			}
			
			resetListState();
			MessageBean showDetail=showList.get(position);
			int type=getItemViewType(position);
			
			// Fills the snapshot fields before the dialog opens, so the later deleteMessage call
			// acts on this row.
			getClickItemParam(showDetail, type);
			
			MessageMutiDialog mutiDialog=new MessageMutiDialog(mContext,R.layout.dialog_message_muti,R.style.mdialog
					,Constant.MAIN_SHOW_DIALOG, position,false, new MessageMutiDialog.DialogCallback() 
			{					
				@Override
				public void item4() {															
				}
				
				@Override
				public void item3() {															
				}
				
				// Only the first option has an action: it asks for confirmation, then deletes.
				@Override
				public void item1() {						
					AlertDialog alertDialog = new AlertDialog(mContext,
							"确定要删除这条消息吗？",
							"确定", "取消",
							new AlertDialog.AlertDialogListener() {
								@Override
								public void onClickButton(AlertDialog dialog,
										int buttonPos) {
									// Only button position 1 triggers the delete; any other
									// position does nothing here.
									if (buttonPos == 1) {	
										deleteMessage();										
									}
								}
					});
					alertDialog.show();
				}
				
				@Override
				public void item2() {					
				}
			});						
			mutiDialog.show();
		
			return true;
		}
	};
	
	/**
	 * Opens the image pager for a picture row, with one image and its 320-wide thumbnail URL built
	 * as in textClickListener, starting at index 0.
	 */
	private View.OnClickListener picClickListener=new View.OnClickListener() {	
		
    	@Override
    	public void onClick(View v) {

    		Log.w(TAG, "---------------picClickListener--pic click id = "+v.getId());
			int position=(Integer) v.getTag();
			if(!isValid(position))
			{
				return;
			}
			
			resetListState();
    		MessageBean showDetail=showList.get(position);
    		int type=getItemViewType(position);
    		getClickItemParam(showDetail, type);

			int index= picUrl.lastIndexOf("/");
    		String thumbUrl = picUrl+"?imageView2/2/w/320/" +  picUrl.substring(index+1);
    		getPicUrl(picUrl, thumbUrl);
    		
    		UIHelper.showImagePagerScene(mContext, 1, imageUrl, 0, ShowAdapter.this.thumbUrl);

		}
    };
    
    /**
     * Plays or refuses the row's clip. A download still in progress or failed just resets every
     * row. Otherwise all flags are cleared and this row is marked playing only when the player
     * reports success. The redraw then sets each checkbox from the flags, overriding the
     * CheckBox's own toggle.
     */
    private View.OnClickListener hornClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.w(TAG, "--------------hornClickListener---sound click");
			int position=(Integer) v.getTag();			
			if(!isValid(position))
			{
				return ;
			}
			
			MessageBean showDetail=showList.get(position);
			if(showDetail.getSoundDownState()!=Constant.SOUND_DOWN_SUC)
			{
				Log.w(TAG, "--------------DownSound fail");
				resetListState();
			}
			else
			{
				for (int i=0;i<showList.size();i++)
				{
					showList.get(i).setIsHornPlaying(0);
				}
				
				getClickItemParam(showDetail, getItemViewType(position));
				
				String fileName= StringUtils.getMusicNameFromUrl(voiceUrl);
				
				// When no file name can be derived or no player exists, nothing plays, and the
				// redraw below leaves every checkbox unchecked.
				if(fileName!=null && PlayAmr.getPlayAmr()!=null)
				{
					int ret=PlayAmr.getPlayAmr().playAmrFile(showDetail.getId(),fileName,PathUtils.getCacheCommonPath(),Constant.SHOW_LIST_ID,true,new PlayAmr.PlayCallback() {
						
						@Override
						public void playComplete() {
							// Clears the playing state once the clip ends.
							resetListState();
						}
					});
					
					if(ret==Constant.PLAY_VOICEFILE_SUC)
					{
						showDetail.setIsHornPlaying(1);
					}					
				}
				
				notifyDataSetChanged();
				
			}
		}
	};
	
    /**
     * msgType 1 and 5 use the message's resourceType. 2, 4 and 6 map to award, start and end. Any
     * other msgType, and an empty list, give 0.
     */
    @Override
    public int getItemViewType(int position) {
    	int ret = 0;
		if (showList == null || showList.size() == 0)
		{
			return 0;
		}
		MessageBean showDetail=showList.get(position);
		int sType = showDetail.getMsgType();
		switch(sType)
		{
			case 1:
			case 5:
				ret = showDetail.getResourceType();
				break;
			case 2:
				ret = Constant.TYPE_ACTION_AWARD;
				break;
			case 4:
				ret = Constant.TYPE_ACTION_START;
				break;
			case 6:
				ret = Constant.TYPE_ACTION_END;
				break;
		}
        return ret;
    }
    
    /**
     * The list view requires every value from getItemViewType to lie from 0 up to this count minus
     * one, so resourceType values must stay below 30.
     */
    @Override
    public int getViewTypeCount() 
    {
        return 30;
    }

    @Override
	public int getCount() {
		return showList.size();
	}

	/**
	 * Returns the position itself, not the message; the same holds for getItemId.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Builds or reuses the row view for the type, binds the message, then adds the date header and
	 * top padding. Unknown types get the default layout and return before the header step.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		PicItem picViewHolder = null;
		SoundItem voiceViewHolder = null;
		ShowAdapter.ActionStartItem actionStartItem=null;
		ShowAdapter.ActionEndItem actionEndItem=null;
		ShowAdapter.ActionAwardItem actionAwardItem=null;
		if (showList.size() == 0)
		{
		
		}
		int type = getItemViewType(position);
		// A fresh view gets a holder of its type. The default layout gets no holder and no tag.
		if (convertView == null) {
			switch (type) {
			case Constant.TYPE_PIC_TEXT8:
				convertView = inflater.inflate(R.layout.showlist_pic_item, parent, false);
				picViewHolder = new PicItem();
				picViewHolder.thumbView = (ImageView) convertView.findViewById(R.id.thumb_id);
				picViewHolder.txtView = (TextView) convertView.findViewById(R.id.txt_id);
				picViewHolder.txtClickView = (ImageView) convertView.findViewById(R.id.item_click);
				picViewHolder.thumbClickView = (ImageView) convertView.findViewById(R.id.thumb_click);

				convertView.setTag(picViewHolder);
				break;
				
			case Constant.TYPE_SOUND_TEXT8:
				convertView = inflater.inflate(R.layout.showlist_sound_item, parent, false);
				voiceViewHolder = new SoundItem();
				voiceViewHolder.thumbView = (ImageView) convertView.findViewById(R.id.thumb_id);
				voiceViewHolder.txtView = (TextView) convertView.findViewById(R.id.txt_id);
				voiceViewHolder.txtClickView = (ImageView) convertView.findViewById(R.id.item_click);
				voiceViewHolder.hornClickView = (CheckBox) convertView.findViewById(R.id.horn_click);

				convertView.setTag(voiceViewHolder);
				break;
			
			case Constant.TYPE_ACTION_START:
				convertView = inflater.inflate(R.layout.showlist_actionstart_item,parent,false);
				actionStartItem = new ActionStartItem();
				actionStartItem.clickView=(ImageView) convertView.findViewById(R.id.itemclick_id);
				actionStartItem.actionNameText=(TextView) convertView.findViewById(R.id.action_name);
				actionStartItem.actionStartText=(TextView) convertView.findViewById(R.id.txt_id);
				actionStartItem.thumbView=(ImageView) convertView.findViewById(R.id.thumb_id);				
				convertView.setTag(actionStartItem);
				break;
			case Constant.TYPE_ACTION_END:
				convertView = inflater.inflate(R.layout.showlist_actionend_item,parent,false);
				actionEndItem = new ActionEndItem();
				actionEndItem.actionEndText=(TextView) convertView.findViewById(R.id.txt_id);
				convertView.setTag(actionEndItem);
				break;
			case Constant.TYPE_ACTION_AWARD:
				convertView = inflater.inflate(R.layout.showlist_award_item,parent,false);
				actionAwardItem = new ActionAwardItem();
				actionAwardItem.clickView=(ImageView) convertView.findViewById(R.id.itemclick_id);
				actionAwardItem.actionAwardText=(TextView) convertView.findViewById(R.id.txt_id);
				actionAwardItem.thumbView=(ImageView) convertView.findViewById(R.id.thumb_id);				
				convertView.setTag(actionAwardItem);
				break;
			default:
				convertView = inflater.inflate(R.layout.list_default_item, parent, false);
				break;
			}
		}else
		{
			// A reused view keeps the holder set when it was created, so this cast depends on the
			// list view only passing views of the same type.
			switch (type)
			{
				case Constant.TYPE_PIC_TEXT8:
					picViewHolder = (PicItem) convertView.getTag();
					break;
				case Constant.TYPE_SOUND_TEXT8:
					voiceViewHolder = (SoundItem) convertView.getTag();
					break;
				
				case Constant.TYPE_ACTION_START:
					actionStartItem = (ActionStartItem) convertView.getTag();
					break;
				case Constant.TYPE_ACTION_END:
					actionEndItem = (ActionEndItem) convertView.getTag();
					break;
				case Constant.TYPE_ACTION_AWARD:
					actionAwardItem = (ActionAwardItem) convertView.getTag();
					break;
			}
		}
		
		// A resource that fails to parse leaves resourceObj null; each branch checks it before
		// reading a URL.
		MessageBean showDetail = showList.get(position);
		JSONObject resourceObj = null;
		try {
			resourceObj = new JSONObject(showDetail.getResource());
		} catch (JSONException e1) {
			Log.e(TAG, "resource is null");
		}
		switch (type) {
		case Constant.TYPE_PIC_TEXT8:
			picViewHolder.txtClickView.setOnClickListener(textClickListener);
			picViewHolder.txtClickView.setOnLongClickListener(textLongClickListener);
			
			picViewHolder.thumbClickView.setOnClickListener(picClickListener);
			picViewHolder.thumbClickView.setOnLongClickListener(textLongClickListener);
			
			// Tags are rewritten on every bind, because a reused row view may have held a
			// different position.
			picViewHolder.txtClickView.setTag(position);
			picViewHolder.thumbClickView.setTag(position);
			
			picViewHolder.txtView.setText(showDetail.getContent());
			if(resourceObj!=null && !StringUtils.isEmpty(resourceObj.optString("url")))
			{
				int index= resourceObj.optString("url").lastIndexOf("/");
	    		String thumbUrl = resourceObj.optString("url")+"?imageView2/2/w/320/" +  resourceObj.optString("url").substring(index+1);
	    		ImageLoader.getInstance().displayImage(thumbUrl, picViewHolder.thumbView,myApplication.normalImageOptions);
			}			
			break;
		case Constant.TYPE_SOUND_TEXT8:
			voiceViewHolder.txtClickView.setOnClickListener(textClickListener);
			voiceViewHolder.txtClickView.setOnLongClickListener(textLongClickListener);
			
			voiceViewHolder.hornClickView.setOnClickListener(hornClickListener);
			
			voiceViewHolder.txtClickView.setTag(position);
			voiceViewHolder.hornClickView.setTag(position);
			
			if (showDetail.getIsHornPlaying() == 1) {
				voiceViewHolder.hornClickView.setChecked(true);
			} else {
				voiceViewHolder.hornClickView.setChecked(false);
			}
			
			voiceViewHolder.txtView.setText(showDetail.getContent());
			// Sound rows show the current regard baby's avatar, the same for every message.
			if(UserInfo.getUserInfo(mContext).getRegardBaby() != null){
				ImageLoader.getInstance().displayImage(UserInfo.getUserInfo(mContext).getRegardBaby().getAvatar(), voiceViewHolder.thumbView,myApplication.avatarOptions);	
			}
            // The cache path is the common cache directory plus a file name taken from the
            // resource URL; a missing resource uses "".
            final String filePath = PathUtils.getCacheCommonPath()+StringUtils.getMusicNameFromUrl(resourceObj == null ? "":resourceObj.optString("url"));
    		File file;
    		boolean isDown = false;
    		// The clip counts as downloaded only if the file exists and is not empty.
    		if(!filePath.isEmpty()) {
    			file = new File(filePath);
    			if(file.exists() && file.length()!=0)
    			{ 
    				isDown = true;
    			}
    		} 
                       		
    		if(isDown)
    		{
    			showDetail.setSoundDownState(Constant.SOUND_DOWN_SUC);
    		}
    		else
    		{
    			voiceViewHolder.hornClickView.setChecked(false);
	    		// Marks the download in progress and fetches the file. The callbacks update the
	    		// state at the captured position if it is still in range; they do not redraw, and
	    		// the horn click reads the state later.
	    		showDetail.setSoundDownState(Constant.SOUND_DOWN_ING);
	    		
	    		BabyApi.getInstance(mContext).downLoadShowFile(resourceObj == null ? "":resourceObj.optString("url"), filePath, new SimpleAPIListener() {
					
					@Override
					public void onResult(Object result) {
						MyApplication.requestScanFileForAdd(mContext, filePath);
						if(isValid(position))
						{
							showList.get(position).setSoundDownState(Constant.SOUND_DOWN_SUC);
						}
					}
					
					@Override
					public void onError(Object e, int errno) {
						if(isValid(position))
						{
							showList.get(position).setSoundDownState(Constant.SOUND_DOWN_FAIL);
						}
					}
				});
    		}	
    		
			break;

		case Constant.TYPE_ACTION_START:
			actionStartItem.clickView.setOnClickListener(textClickListener);
			actionStartItem.clickView.setOnLongClickListener(textLongClickListener);
			actionStartItem.clickView.setTag(position);
			
			actionStartItem.actionStartText.setOnClickListener(textClickListener);
			actionStartItem.actionStartText.setOnLongClickListener(textLongClickListener);
			actionStartItem.actionStartText.setTag(position);
			
			if (!StringUtils.isEmpty(showDetail.getTitle()))
			{
				actionStartItem.actionNameText.setText(showDetail.getTitle());
				actionStartItem.actionNameText.setVisibility(View.VISIBLE);
			}
			else
			{
				actionStartItem.actionNameText.setText("");
				actionStartItem.actionNameText.setVisibility(View.GONE);
			}
			
			// Content is shown with a fixed tail label built by changeToPostfixTxt; empty content
			// hides the text view entirely.
			if (!StringUtils.isEmpty(showDetail.getContent()))
			{
				String s=showDetail.getContent();
				String endStr="<活动详情>";
				SpannableString mSp=MyApplication.changeToPostfixTxt(mContext,s,endStr);
                actionStartItem.actionStartText.setText(mSp); 

				actionStartItem.actionStartText.setVisibility(View.VISIBLE);
			}
			else
			{
				actionStartItem.actionStartText.setText("");
				actionStartItem.actionStartText.setVisibility(View.GONE);
			}
			
			if (resourceObj!=null && !StringUtils.isEmpty(resourceObj.optString("url")))
			{
				// Same 320-wide scaling as the detail scene: 1000 wide by 500 high gives 160. A
				// zero or absent "width" gives 0.
				final int thumbImgWidth = 320, thumbImgHeight = resourceObj.optInt("width") == 0 ? 0 : 320*resourceObj.optInt("height") / resourceObj.optInt("width");
				final float thumbRoundRadius = 0;
				
				if (thumbImgWidth > 0 && thumbImgHeight > 0)
				{ 
					int[] tmp = MyApplication.getShowListThumbWH(thumbImgWidth, thumbImgHeight, thumbRoundRadius);			
				}				
				actionStartItem.thumbView.setVisibility(View.VISIBLE);
								
				// Same 320-wide thumbnail URL form as picture rows.
				int index= resourceObj.optString("url").lastIndexOf("/");
				String thumbUrl = resourceObj.optString("url")+"?imageView2/2/w/320/" +  resourceObj.optString("url").substring(index+1);
				ImageLoader.getInstance().displayImage(thumbUrl, actionStartItem.thumbView,myApplication.normalImageOptions);
			}
			else
			{
				actionStartItem.thumbView.setVisibility(View.GONE);
			}
			break;
		case Constant.TYPE_ACTION_END:
			actionEndItem.actionEndText.setOnClickListener(textClickListener);
			actionEndItem.actionEndText.setOnLongClickListener(textLongClickListener);
			
			actionEndItem.actionEndText.setTag(position);
			if (!StringUtils.isEmpty(showDetail.getContent()))
			{
				String s=showDetail.getContent();
                actionEndItem.actionEndText.setText(s); 

                actionEndItem.actionEndText.setVisibility(View.VISIBLE);
			}
			else
			{
				actionEndItem.actionEndText.setText("");
				actionEndItem.actionEndText.setVisibility(View.GONE);
			}
			break;
		case Constant.TYPE_ACTION_AWARD:
			actionAwardItem.clickView.setOnClickListener(textClickListener);
			actionAwardItem.clickView.setOnLongClickListener(textLongClickListener);
			actionAwardItem.clickView.setTag(position);
			
			actionAwardItem.actionAwardText.setOnClickListener(textClickListener);
			actionAwardItem.actionAwardText.setOnLongClickListener(textLongClickListener);
			actionAwardItem.actionAwardText.setTag(position);
			
			if (!StringUtils.isEmpty(showDetail.getContent()))
			{
				String s=showDetail.getContent();
				String endStr="<领奖详情>";
				SpannableString mSp=MyApplication.changeToPostfixTxt(mContext,s,endStr);				
				actionAwardItem.actionAwardText.setText(mSp); 

				actionAwardItem.actionAwardText.setVisibility(View.VISIBLE);
			}
			else
			{
				actionAwardItem.actionAwardText.setText("");
				actionAwardItem.actionAwardText.setVisibility(View.GONE);
			}
			
			if (resourceObj != null && !StringUtils.isEmpty(resourceObj.optString("url"))) {
				actionAwardItem.thumbView.setVisibility(View.VISIBLE);
				// The thumbnail is resized from fixed award dimensions; getShowListThumbWH returns
				// width at index 0 and height at index 1. The full URL is loaded, without the
				// thumbnail suffix.
				int tmpWidth = Constant.SHOWLIST_AWARD_W, tmpHeight = Constant.SHOWLIST_AWARD_H;
				int[] tmp = MyApplication.getShowListThumbWH(tmpWidth, tmpHeight, 0);
				actionAwardItem.thumbView.setLayoutParams(new RelativeLayout.LayoutParams(tmp[0], tmp[1]));
				
		        String thumbUrl = resourceObj.optString("url");
				ImageLoader.getInstance().displayImage(thumbUrl, actionAwardItem.thumbView,myApplication.normalImageOptions);
			}
			else {
				actionAwardItem.thumbView.setVisibility(View.GONE);
			}
			
			break;
			
		// Returns before the date header and padding step, since the default layout is not
		// expected to have those views.
		default:	
			Log.e(TAG, "-----------------------其他类型的信息");
			return convertView;
		}
		
		// The date header is shown on the first row and wherever the previous row's date differs.
		// For example, three rows from one day show it only on the first. Same-day rows use
		// INVISIBLE, so the header keeps its space.
		RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.show_day_layout);
		TextView mDayText = (TextView) convertView.findViewById(R.id.mday_id);
		TextView dayText = (TextView) convertView.findViewById(R.id.day_id);
		TextView monthText = (TextView) convertView.findViewById(R.id.month_id);
		long time = showDetail.getCreated();
		if(position == 0)
		{
			StringUtils.judgeDate(time, mDayText, dayText, monthText,true);
			layout.setVisibility(View.VISIBLE);
		}else
		{
			MessageBean sd = showList.get(position - 1);
			long ot = sd.getCreated();
			if (StringUtils.isSameDate(ot, time)) {
				StringUtils.judgeDate(time, mDayText, dayText, monthText,false);
				layout.setVisibility(View.INVISIBLE);
			}else
			{
				StringUtils.judgeDate(time, mDayText, dayText, monthText,true);
				layout.setVisibility(View.VISIBLE);
			}
		}
		// Every row but the first gets a top gap.
		if(position!=0){
			convertView.setPadding(0, Constant.LIST_ITEM_MARGINUP, 0, 0);
		}else {
			convertView.setPadding(0, 0, 0, 0);
		}
		
		return convertView;
	}
	
    /**
     * Guards positions read from view tags, which can be stale after the list shrinks or is
     * replaced.
     */
    private boolean isValid(int pos)
	{
		 return  (showList != null && showList.size() != 0 && pos >= 0 && pos < showList.size())  ;
	}
    
    /**
     * logId and time are set before parsing, so they update even when the resource JSON fails. In
     * that case voiceUrl or picUrl keeps the previous click's value.
     */
    private void getClickItemParam(MessageBean showDetail, int type) {
		this.logId = showDetail.getId();
		this.time = showDetail.getCreated();
        try {
        	JSONObject resourceObj = new JSONObject(showDetail.getResource());
			if(type == Constant.TYPE_SOUND_TEXT8)
			{
				this.voiceUrl = resourceObj.optString("url");
			} else {
				this.picUrl = resourceObj.optString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        this.type = type;
	}
	
	/**
	 * Linear search that returns the index of the first message with this id, or -1 for a missing
	 * or empty list.
	 */
	private  int getListPosition(int itemID) {
		int ret=-1;
		if(showList == null || showList.size() == 0)
		{
			return ret;
		}
		for (int i=0;i<showList.size();i++)
		{
			if (showList.get(i).getId()==itemID)
			{
				ret=i;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Leaves exactly one entry in each list whenever showList is set; otherwise both lists stay
	 * empty.
	 */
	private void getPicUrl(String picUrl, String url) {
		if (imageUrl != null) {
			imageUrl.clear();
		} else {
			imageUrl = new ArrayList<String>();
		}
		if (thumbUrl != null) {
			thumbUrl.clear();
		} else {
			thumbUrl = new ArrayList<String>();
		}
			
		if (showList != null) {
			imageUrl.add(picUrl);	
			thumbUrl.add(url);			
		}
	}	
	//////////////// 显示 列表end /////////////////
}
