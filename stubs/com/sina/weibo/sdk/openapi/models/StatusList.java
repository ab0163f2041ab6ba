// Stand-in for the Sina Weibo SDK's StatusList: a page of posts.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads only the statuses array and total_number; malformed JSON yields null.
 */
public class StatusList {
	public ArrayList<Status> statusList = new ArrayList<Status>();
	public int total_number;

	public static StatusList parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			StatusList list = new StatusList();
			JSONArray statuses = o.optJSONArray("statuses");
			for (int i = 0; statuses != null && i < statuses.length(); i++) {
				list.statusList.add(Status.parse(statuses.getJSONObject(i).toString()));
			}
			list.total_number = o.optInt("total_number");
			return list;
		} catch (JSONException e) {
			return null;
		}
	}
}
