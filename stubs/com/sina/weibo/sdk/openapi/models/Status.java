// Stand-in for the Sina Weibo SDK's Status: one post.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only created_at, id, text; malformed JSON: null.
 */
public class Status {
	public String created_at;
	public String id;
	public String text;

	public static Status parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			Status s = new Status();
			s.created_at = o.optString("created_at");
			s.id = o.optString("id");
			s.text = o.optString("text");
			return s;
		} catch (JSONException e) {
			return null;
		}
	}
}
