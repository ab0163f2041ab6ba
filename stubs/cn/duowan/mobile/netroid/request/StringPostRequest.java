// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid.request;

import cn.duowan.mobile.netroid.Listener;
import cn.duowan.mobile.netroid.NetroidError;
import cn.duowan.mobile.netroid.NetworkResponse;
import cn.duowan.mobile.netroid.ParseError;
import cn.duowan.mobile.netroid.Request;

import org.json.JSONArray;
import org.json.JSONException;

/** Sends getParams() as a form and parses the answer as a JSON array. */
public class StringPostRequest extends Request<JSONArray> {
	public StringPostRequest(int method, String url, Listener<JSONArray> listener) {
		super(method, url, listener);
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
