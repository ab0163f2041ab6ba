/*
 * Turns a JSON array of ranking entries into RankDetail objects with Gson, numbers them by array
 * order and keeps the list with a success flag for later reads.
 */
package cn.dorvemex.android.babyplan.bean;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

public class Rank{
	private String TAG = "dev-Rank";
	private ArrayList<RankDetail> rankDetailList = new ArrayList<RankDetail>();
	private Context context;
	private boolean isRankSuc = false;
	
	public Rank(Context context) {
		this.context = context;
	}

	public ArrayList<RankDetail> getRankDetailList() {
		return rankDetailList;
	}
	public boolean isGetRankSuc() {
		return isRankSuc;
	}

	
	public ArrayList<RankDetail> setRankList(JSONArray jsonArray) {
		
		// The same list is cleared and refilled, so any caller holding the earlier reference sees
		// the new entries.
		if(rankDetailList == null){
			rankDetailList = new ArrayList<RankDetail>();
		}else{
			rankDetailList.clear();
		}
		
		for(int k = 0; k < jsonArray.length();k++){
			RankDetail rankDetail;
			rankDetail = (new Gson()).fromJson(jsonArray.optJSONObject(k).toString(), RankDetail.class);
			// Ranks start at 1: the element at index 2 gets rank 3.
			rankDetail.setRank(k+1);
			rankDetailList.add(rankDetail);
		}
		
		// Set only after every element parsed; an exception leaves it unchanged.
		isRankSuc = true;
		return rankDetailList;

	}
	
}
