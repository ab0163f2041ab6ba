/*
 * Keeps a list of MessageBean parsed with Gson from a JSONArray and refills it by mode. Mode 0
 * empties the list and parses nothing, leaving newCount as it was; mode 1 replaces its contents
 * with every parsed entry; any other mode appends only entries created before the last one held,
 * for paging back through older items.
 */
package cn.dorvemex.android.babyplan.bean;

import android.content.Context;
import android.util.Log;

import cn.dorvemex.android.babyplan.ui.dear.MessageBean;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

public class Show{
	
	private String TAG = "dev-Show";
	private ArrayList<MessageBean> showList = new ArrayList<MessageBean>();
	private Context context;
	private int newCount;
	private long itemTime;
	private String folderString;
	
	public Show(Context context,String folderString) {
		this.context = context;
		this.folderString=folderString;
	}

	public ArrayList<MessageBean> getShowList() {
		return showList;
	}
	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}
	public int getNewCount() {
		return newCount;
	}

	public void clearShowList() {
		showList.clear();
	}
	
	public ArrayList<MessageBean> getShowList(int mode,Object s) {
		if(mode == 0){
			itemTime = 0;
			showList.clear();
			
		}else if(mode == 1){
			// The list is empty after this clear, so itemTime is always 0 below and every parsed
			// entry is kept.
			showList.clear();
			
			if(showList == null||showList.size() == 0){
				itemTime = 0;
			}else{
				itemTime = showList.get(showList.size()-1).getCreated();
			}
			
			ArrayList<MessageBean> newShowList = setNewShowList(s,itemTime);
			newCount = newShowList.size();
			showList.addAll(newShowList);
			
		}else{
			
			// Example: last held entry created at 500, incoming entries at 700 and 300 append only
			// 300, so newCount is 1.
			if(showList == null||showList.size() == 0){
				itemTime = 0;
			}else{
				itemTime = showList.get(showList.size()-1).getCreated();
			}
			
			ArrayList<MessageBean> newShowList = setNewShowList(s,itemTime);
			newCount = newShowList.size();
			showList.addAll(newShowList);
		}
		return showList;
		
	}

	/**
	 * s must be a JSONArray or null; null yields an empty list. An itemTime of 0 keeps every
	 * entry, otherwise only those strictly older.
	 */
	private ArrayList<MessageBean> setNewShowList(Object s,long itemTime) {
		newCount = 0;
		ArrayList<MessageBean> newShowList = new ArrayList<MessageBean>();
		if(s != null){
			Log.v(TAG, s.toString());
			JSONArray jsonArray = (JSONArray) s;
			for(int k = 0; k < jsonArray.length();k++){
				MessageBean messageDetail;
				messageDetail = (new Gson()).fromJson(jsonArray.optJSONObject(k).toString(), MessageBean.class);
				if(messageDetail != null){
					if(itemTime == 0){
						newShowList.add(messageDetail);
					}else{
						if(messageDetail.getCreated() < itemTime){
							newShowList.add(messageDetail);
						}
					}
				}
			}
		}
		return newShowList;
	}
	
	
}
