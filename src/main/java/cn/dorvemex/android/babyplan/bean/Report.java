/*
 * Keeps a list of MessageBean parsed with Gson from a JSONArray and refills it by mode. Mode 0
 * empties the list and parses nothing; mode 1 replaces its contents with every parsed entry; any
 * other mode appends only entries created before the last one held, for paging back through older
 * items. newCount records how many entries the last parse added.
 */
package cn.dorvemex.android.babyplan.bean;

import android.content.Context;
import android.util.Log;

import cn.dorvemex.android.babyplan.ui.dear.MessageBean;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Report{
	
	private String TAG = "dev-Report";
	private ArrayList<MessageBean> reportList = new ArrayList<MessageBean>();
	private Context context;
	private int newCount;
	private long itemTime;
	private String folderString;
	
	public Report(Context context,String folderString) {
		this.context = context;
		this.folderString=folderString;
	}

	public ArrayList<MessageBean> getReportList() {
		return reportList;
	}
	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}
	public int getNewCount() {
		return newCount;
	}

	public void clearReportList() {
		reportList.clear();
	}
	
	public ArrayList<MessageBean> getReportList(int mode,Object s,int reportType) {
		if(mode == 0){
			itemTime = 0;
			reportList.clear();
			
		}else if(mode == 1){
			// The list is empty right after this clear, so itemTime always becomes 0 below and
			// nothing is filtered out.
			reportList.clear();
			
			if(reportList == null||reportList.size() == 0){
				itemTime = 0;
			}else{
				itemTime = reportList.get(reportList.size()-1).getCreated();
			}
			
			ArrayList<MessageBean> newReportList = setNewReportList(s,itemTime);
			newCount = newReportList.size();
			reportList.addAll(newReportList);
			
		}else{
			
			// Example: last held entry created at 1000, incoming entries at 1200, 900 and 800 keep
			// 900 and 800, so newCount is 2.
			if(reportList == null||reportList.size() == 0){
				itemTime = 0;
			}else{
				itemTime = reportList.get(reportList.size()-1).getCreated();
			}
			
			ArrayList<MessageBean> newReportList = setNewReportList(s,itemTime);
			newCount = newReportList.size();
			reportList.addAll(newReportList);
		}
		return reportList;
		
	}

	/**
	 * s must be a JSONArray or null; null yields an empty list. An itemTime of 0 disables the
	 * filter, and entries that fail to read are skipped.
	 */
	private ArrayList<MessageBean> setNewReportList(Object s,long itemTime) {
		newCount = 0;
		Log.v(TAG, "setNewReportList Json_String ="+s);
		ArrayList<MessageBean> newReportList = new ArrayList<MessageBean>();
	if(s != null){
			JSONArray jsonArray = (JSONArray) s;
			for(int k = 0; k < jsonArray.length();k++){
				MessageBean messageDetail = null;
				try {
					messageDetail = (new Gson()).fromJson(jsonArray.get(k).toString(), MessageBean.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(messageDetail != null){
					if(itemTime == 0){
						newReportList.add(messageDetail);
					}else{
						if(messageDetail.getCreated() < itemTime){
							newReportList.add(messageDetail);
						}
					}
				}else{
					continue;
				}
			}
		}
		return newReportList;
	}

	/**
	 * Returns false without change for a position at or past the end.
	 */
	public boolean removeItem(int position) {
		if(position < reportList.size()){
			reportList.remove(position);
			return true;
		}else{
			return false;
		}
		
	}
}
