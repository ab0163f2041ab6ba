// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid.request;

import cn.duowan.mobile.netroid.Listener;
import cn.duowan.mobile.netroid.NetworkResponse;
import cn.duowan.mobile.netroid.Request;

/** Response body as text in its charset. */
public class StringRequest extends Request<String> {
	public StringRequest(int method, String url, Listener<String> listener) {
		super(method, url, listener);
	}

	@Override
	protected String parseNetworkResponse(NetworkResponse response) {
		return bodyText(response);
	}
}
