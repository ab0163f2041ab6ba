/*
 * Feeds a ListView of report messages, drawing picture rows (types 3 and 4) with a thumbnail, a
 * title or text and a date header, and a default layout for any other type. Tapping a row's text
 * or picture first records that row's id, time and picture URL in shared fields through
 * getClickItemParam. It then opens the detail scene, or an image pager built over the imageUrl and
 * thumbUrl lists that getPicUrl rebuilds whenever the rows are set. Long presses open a menu whose
 * first item calls showDeleteWarnDialog. deleteMessage sends a delete request for the id last
 * recorded, and on success removes that row and refreshes the list.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.common.MessageMutiDialog;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.ui.dear.MessageBean;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportAdapter extends MyListAdapter {
    private LayoutInflater inflater;
    private MyApplication myApplication;
	private List<MessageBean> reportList; // 报告详情
	private Context context;
	private int adapterId;
	private int reportType;
    /**
     * Picture URL, id and creation time of the row last touched, all written by getClickItemParam;
     * deleteMessage reads rId and then resets the three to "", 0 and 0.
     */
    private String picUrl = "";
	private int rId;
	private long time;
	private MessageBean clickReportDetail;
	/**
	 * Parallel lists with one entry per row that has a picture, rebuilt in place by getPicUrl and
	 * handed to the image pager.
	 */
	private ArrayList<String> imageUrl;
	private ArrayList<String> thumbUrl;
	protected static String TAG = "lqn-ReportAdapter";
    /**
     * Dialog shown while a delete runs; created once and reused until a server reply dismisses it
     * and sets it back to null.
     */
    private RemindDialog remindDialog;
    private String regardName;
	private String nickName;
	
	/**
	 * Keeps the given list and builds the picture URL lists from it at once, so the image pager
	 * has data before any setReportList call.
	 */
	public ReportAdapter(MyApplication application, Context context,List<MessageBean> reportList,int adapterId, int type, String regardName, String nickName){
		this.myApplication = application;
		this.context =context;
		this.adapterId = adapterId;
		this.reportType = type;
		inflater = LayoutInflater.from(context);
	    this.reportList = reportList;
        this.regardName = regardName;
        this.nickName = nickName;
        getPicUrl();
	}

	public List<MessageBean> getReportList() {
		return reportList;
	}

	/**
	 * Replaces the rows and rebuilds the picture URL lists but does not call notifyDataSetChanged,
	 * so the list redraws only when that is called.
	 */
	public void setReportList(List<MessageBean> reportList) {
		this.reportList = reportList;
        getPicUrl();
	}
	
    public void resetListState(){
        int count = reportList.size();
        for(int i = 0; i < count; i++){
        }
        notifyDataSetChanged();
    }
    
    /**
     * Deletes the report whose id a click or long press last stored in rId, so one of the
     * listeners must run first. The row position is looked up before the request and captured by
     * the callback. On success the callback removes that row and refreshes on the UI thread; a 401
     * error returns to the login scene and any other error shows a toast.
     */
    public  void deleteMessage(){
        final int position = getListPosition(rId);
        
        try {
            if (remindDialog == null) {
                remindDialog = new RemindDialog(context, R.layout.dialog_remind, R.style.mdialog, 
                        R.string.delete_report_message, Gravity.CENTER);
            }        
            remindDialog.setCancelable(false);
            remindDialog.show();
			BabyApi.getInstance(context).deleteMessage(rId, new SimpleAPIListener(){
					@Override
					public void onResult(Object json) {
						if(position != -1){
							reportList.remove(position);
						}
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (remindDialog != null) {
	                                remindDialog.dismiss();
	                                remindDialog = null;
	                            }
								notifyDataSetChanged();
							}
						}); 
					}
					@Override
					public void onError(Object json, int errno) {
                        Log.e(TAG, "删除报告失败:" + json.toString() + ",错误代码:" + errno);
                        if (remindDialog != null) {
                            remindDialog.dismiss();
                            remindDialog = null;
                        }
                        if(errno == 401){
                        	MyApplication.backToLoginScene(ReportAdapter.this.context);
                        }else{
                            ToastUtils.show(context, "删除报告失败", Toast.LENGTH_LONG);
                        }
					}
	        });
		} catch (Exception e) {
		}
        // The shared click fields are cleared as soon as the request is sent, without waiting for
        // the reply, which relies only on the captured position.
        rId = 0;
        time = 0;
        picUrl = "";
    }
    
	@Override
    public int getItemViewType(int position){
        int viewType = 0;
        if (isValid(position)) {
            MessageBean report = reportList.get(position);
            viewType = report.getType();
        }
        return viewType;
    }

	@Override public int getViewTypeCount() {
	    return 15;
	}
	
	@Override
	public int getCount() {
		return reportList.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the index itself, boxed, not the MessageBean at that index.
		return index ;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PicItem picItem = null;
		if(reportList.size() == 0){
			
		}
		int viewType = getItemViewType(position);
        if (convertView == null) {
        	switch (viewType){
        	case 3:
            case 4:
                convertView = inflater.inflate(R.layout.reportlist_item, parent, false);
                picItem = new PicItem();
                picItem.thumb = (ImageView) convertView.findViewById(R.id.thumb_id);
                picItem.wordText = (TextView) convertView.findViewById(R.id.txt_id);
                picItem.imageClick = (ImageView) convertView.findViewById(R.id.itemclick_id);
                picItem.itemClick = (LinearLayout) convertView.findViewById(R.id.layout);
                convertView.setTag(picItem);
                break;
            default:
                convertView = inflater.inflate(R.layout.list_default_item, parent, false);
                break;
        	}
        } else {
        	switch (viewType) {
			case 3:
			case 4:
				picItem = (PicItem) convertView.getTag();
				break;

			default:
				break;
			}
        }

        final MessageBean report = reportList.get(position);
        switch (viewType) {
    	case 3:
        case 4:
            picItem.imageClick.setOnClickListener(picClickListener);
            picItem.imageClick.setOnLongClickListener(picLongClickListener);
            picItem.itemClick.setOnClickListener(itemClickListener);
            picItem.itemClick.setOnLongClickListener(itemLongClickListener);
            // The row position travels in the view tags, so the shared listeners can tell which
            // row was touched.
            picItem.imageClick.setTag(position);
            picItem.itemClick.setTag(position);
            
            Log.i(TAG, "---reportDetail.getTitle = "+report.getTitle()+"--nickName = "+nickName+"--getContent() = "+report.getContent());
            // A title takes priority and gets the "<详情>" postfix; content is shown as is; with
            // neither, the text view is hidden.
            if (!StringUtils.isEmpty(report.getTitle())){
            	SpannableString title = MyApplication.changeToPostfixTxt(context, report.getTitle(), "<详情>");
                picItem.wordText.setText(title);
            	picItem.wordText.setVisibility(View.VISIBLE);
            } else if(!StringUtils.isEmpty(report.getContent())) {
                picItem.wordText.setText(report.getContent());
                picItem.wordText.setVisibility(View.VISIBLE);
            }else {
                picItem.wordText.setText("");
                picItem.wordText.setVisibility(View.GONE);
            }
            
            // A resource that is not valid JSON breaks out of the switch and skips the thumbnail,
            // but the date header and padding below are still set.
            JSONObject resource;
            try {
                resource = new JSONObject(report.getResource());
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
            int picW = 320;
            // The thumbnail is scaled to a width of 320, keeping the aspect ratio. For example,
            // 640×480 gives a height of 480*320/640 = 240. A missing or zero "width" gives a height
            // of 0, and the thumbnail keeps its size.
            int picH = resource.optInt("width") > 0 ? resource.optInt("height") * 320 / resource.optInt("width") : 0;
            if(picW<=0 || picH<=0){
                
            }else {
                int[] listThumbWH = MyApplication.getListThumbWH(picW, picH);
                picItem.thumb.setLayoutParams(new LinearLayout.LayoutParams(listThumbWH[0], listThumbWH[1]));
            }

            // The thumbnail URL is the picture URL plus "?imageView2/2/w/320/" and its last path
            // segment, the same form getPicUrl builds: "a/b.jpg" becomes
            // "a/b.jpg?imageView2/2/w/320/b.jpg". A URL without '/' gives -1 here, so the whole
            // URL is appended.
            int i = resource.optString("url").lastIndexOf("/");
            String thumbUrl = resource.optString("url") + "?imageView2/2/w/" + 320
                    +"/"+ resource.optString("url").substring(i+1);
            ImageLoader.getInstance().displayImage(thumbUrl, picItem.thumb, myApplication.normalImageOptions);
            break;
        default:
            Log.e(TAG, "-----------------------其他类型的信息");
            break;
        }
        TextView mDayText = (TextView) convertView.findViewById(R.id.mday_id);
        TextView dayText = (TextView) convertView.findViewById(R.id.day_id);
        TextView monthText = (TextView) convertView.findViewById(R.id.month_id);
        // The first row, and any row whose creation day differs from the row above, passes true to
        // judgeDate for the full date header; a row on the same day as the previous one passes
        // false.
        long created = report.getCreated();
        if (position == 0) {
            StringUtils.judgeDate(created, mDayText, dayText, monthText, true);
        } else {
            MessageBean preReport = reportList.get(position - 1);
            long preCreated = preReport.getCreated();
            if (StringUtils.isSameDate(preCreated, created)) {
                StringUtils.judgeDate(created,  mDayText, dayText, monthText, false);
            } else {
                StringUtils.judgeDate(created,  mDayText, dayText, monthText, true);
            }
        }
        // Every row except the first gets 14 px of top padding.
        if (position!=0) {
            convertView.setPadding(0, 14, 0, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        return convertView;
	}
	
	public void showDeleteWarnDialog(final int position){
  }
	
    /**
     * Opens the detail scene for the tapped row. It passes the text as shown in the row, the row's
     * id and time, and the full and thumbnail picture URLs.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.w(TAG,"--------------itemClickListener---text click");        
            int position = (Integer) v.getTag();
            if(isValid(position)){
            	View text = v.findViewById(R.id.txt_id);
            	String wordText = ((TextView)text).getText().toString();
                if (StringUtils.isEmpty(wordText)){
                    wordText = "";
                } else {
                    // strip the "<详情>" postfix added to titles
                    int indexOf = wordText.lastIndexOf('<');
                    if (indexOf >= 0) {
                        wordText = wordText.substring(0, indexOf);
                    }
                }
                MessageBean currentReport = reportList.get(position);
                getClickItemParam(currentReport);
                try {
                	JSONObject jsonObj = new JSONObject(currentReport.getResource());
                    int i = picUrl.lastIndexOf("/");
                    // The detail scene is given a thumbnail URL built from picUrl, which
                    // getClickItemParam has just set for this row, and a height scaled to a width
                    // of 320; a missing or zero "width" gives a height of 0, as in getView.
                    UIHelper.showReportDetailScene(context, 333, position, rId, time, picUrl,
                            picUrl+"?imageView2/2/w/"+320+"/"+ picUrl.substring(i+1), wordText,
                     		320,jsonObj.optInt("width") > 0 ? 320*jsonObj.optInt("height")/jsonObj.optInt("width") : 0,"", 
                     		currentReport.getType(), currentReport.getContent(), nickName);
                } catch (JSONException e) {
					e.printStackTrace();
				}
            }
        }
    };
    
    /**
     * Records the row as a click would, then opens the message menu. Only its first item acts,
     * calling showDeleteWarnDialog for this row, and returning true consumes the press so no click
     * follows.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {    	
        @Override
        public boolean onLongClick(View v) {
            Log.w(TAG,"--------------itemLongClickListener---text click");            
            final int position = (Integer) v.getTag();
            if(isValid(position)){
            	MessageBean currentReport = reportList.get(position);
            	getClickItemParam(currentReport);
            	MessageMutiDialog messageMutiDialog = new MessageMutiDialog(context, 
                        R.layout.dialog_message_muti, R.style.mdialog, 0, 
                        position , false, new MessageMutiDialog.DialogCallback() {
					@Override
					public void item4() {
					}
					@Override
					public void item3() {
					}
					@Override
					public void item2() {
					}
					@Override
					public void item1() {
						showDeleteWarnDialog(position);
					}
				}); 
            	messageMutiDialog.show();
            }
            return true;
        }
      };
    
    private View.OnClickListener picClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.w(TAG,"---------------picClickListener--pic click"+" id = "+v.getId());
            int position = (Integer) v.getTag();
            if(isValid(position)){
            	MessageBean report = reportList.get(position);
            	// indexOf returns the first match, so rows that share one URL all open the pager
            	// at the first of them.
            	getClickItemParam(report);
            	// The image lists come from getPicUrl, which skips rows without a URL, so the pager
            	// index is the place of this row's picture in them, not the row position.
            	UIHelper.showImagePagerScene(context,1,imageUrl,imageUrl.indexOf(picUrl),thumbUrl);
            	
            }
        }
    };
    
    /**
     * Opens the same menu as the text long press, but from the picture.
     */
    private View.OnLongClickListener picLongClickListener = new View.OnLongClickListener() {
       
        @Override
        public boolean onLongClick(View v) {
            Log.w(TAG,"--------------picLongClickListener---pic click");   
            final int position = (Integer) v.getTag();
            if(isValid(position)){
            	MessageBean report = reportList.get(position);
            	getClickItemParam(report);
            	MessageMutiDialog messageMutiDialog = new MessageMutiDialog(context, 
                        R.layout.dialog_message_muti, R.style.mdialog, 0, 
                        position , false, new MessageMutiDialog.DialogCallback() {
					@Override
					public void item4() {
					}
					@Override
					public void item3() {
					}
					@Override
					public void item2() {
					}
					@Override
					public void item1() {
						showDeleteWarnDialog(position);
					}
				}); 
            	messageMutiDialog.show();
            }
            return true;
        }
      };
    
    /**
     * True only for a non-null, non-empty list and a position inside its bounds.
     */
    private boolean isValid(int position) {
        return reportList != null && reportList.size() != 0 && position >= 0 && position < reportList.size();
    }

    /**
     * Stores the row for later actions. If its resource is not valid JSON, id and time are still
     * updated while picUrl keeps the value from an earlier touch.
     */
    private void getClickItemParam(MessageBean report){
        clickReportDetail = report;
        time = report.getCreated();
        rId = report.getId();
        try {
			JSONObject resource = new JSONObject(report.getResource());
			picUrl = resource.optString("url");
            
		} catch (JSONException e) {
			e.printStackTrace();
		}

    }
    
    /**
     * Linear search for the first row with this id; returns -1 when none matches or the list is
     * null or empty.
     */
    private int getListPosition(int id){
        int position = -1;
        if (reportList != null && reportList.size() != 0) {
        	for (int i = 0; i < reportList.size(); i++) {
        		if (reportList.get(i).getId() == id) {
        		    position = i;
        		    break;
        		}
        	}
        }
        
        return position;
    }
    
    /**
     * View holder kept in a picture row's tag, so recycled rows skip the findViewById lookups.
     */
    private class PicItem {
        LinearLayout itemClick;
        ImageView imageClick;
        ImageView thumb;
        TextView wordText;
    }
    
    /**
     * Clears and refills the two lists in place, so the same list objects stay shared. A row is
     * added only when StringUtils.isEmpty reports its URL as non-empty, and rows whose resource is
     * not valid JSON are skipped.
     */
    private void getPicUrl(){
        if(imageUrl != null){
            imageUrl.clear();
        } else {
            imageUrl = new ArrayList<String>();
        }

        if(thumbUrl != null){
            thumbUrl.clear();
        } else {
            thumbUrl = new ArrayList<String>();
        }
        
        if(reportList != null){
            for(int i = 0; i < reportList.size(); i++){
                JSONObject resource;
                try {
                    resource = new JSONObject(reportList.get(i).getResource());
                    String picUrl = resource.optString("url");
                    int j = picUrl.lastIndexOf("/");
                    String thumbString = picUrl+"?imageView2/2/w/"
                            +320+"/"+picUrl.substring(j+1);
                    if(!StringUtils.isEmpty(picUrl) && !StringUtils.isEmpty(thumbString)){
                        imageUrl.add(picUrl);
                        thumbUrl.add(thumbString);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
