// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid.request;

import cn.duowan.mobile.netroid.Listener;
import cn.duowan.mobile.netroid.NetroidError;
import cn.duowan.mobile.netroid.NetworkResponse;
import cn.duowan.mobile.netroid.ParseError;
import cn.duowan.mobile.netroid.Request;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Response body parsed as a JSON object; an optional JSON object is sent as the body. */
public class JsonObjectRequest extends Request<JSONObject> {
	private final JSONObject jsonRequest;

	public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Listener<JSONObject> listener) {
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
	protected JSONObject parseNetworkResponse(NetworkResponse response) throws NetroidError {
		try {
			return new JSONObject(bodyText(response));
		} catch (JSONException e) {
			throw new ParseError(e);
		}
	}
}
