// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid.request;

import cn.duowan.mobile.netroid.Listener;
import cn.duowan.mobile.netroid.NetroidError;
import cn.duowan.mobile.netroid.NetworkResponse;
import cn.duowan.mobile.netroid.ParseError;
import cn.duowan.mobile.netroid.Request;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Response body parsed as a JSON array; an optional JSON object is sent as the body. */
public class JsonArrayRequest extends Request<JSONArray> {
	private final JSONObject jsonRequest;

	public JsonArrayRequest(int method, String url, JSONObject jsonRequest, Listener<JSONArray> listener) {
		super(method, url, listener);
		this.jsonRequest = jsonRequest;
	}

	@Override
	public String getBodyContentType() {
		return jsonRequest == null ? super.getBodyContentType() : "application/json; charset=UTF-8";
	}

	@Override
	public byte[] getBody() throws cn.duowan.mobile.netroid.AuthFailureError, IOException {
		return jsonRequest == null ? super.getBody() : jsonRequest.toString().getBytes("UTF-8");
	}

	@Override
	protected JSONArray parseNetworkResponse(NetworkResponse response) throws NetroidError {
		try {
			return new JSONArray(bodyText(response));
		} catch (JSONException e) {
			throw new ParseError(e);
		}
	}
}
