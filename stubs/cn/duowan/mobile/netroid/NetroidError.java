// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid;

import org.json.JSONObject;

/** A failed request; networkResponse is set when the server answered (non-2xx). */
public class NetroidError extends Exception {
	public final NetworkResponse networkResponse;

	public NetroidError(String message) {
		super(message);
		networkResponse = null;
	}

	public NetroidError(String message, Throwable cause) {
		super(message, cause);
		networkResponse = null;
	}

	public NetroidError(Throwable cause) {
		this("网络错误: " + cause, cause);
	}

	public NetroidError(NetworkResponse response) {
		super(describe(response));
		networkResponse = response;
	}

	/** "HTTP 403: &lt;message of the JSON body&gt;" or "HTTP 403". */
	static String describe(NetworkResponse r) {
		if (r == null) return null;
		String text = "HTTP " + r.statusCode;
		try {
			JSONObject o = new JSONObject(new String(r.data, r.charset));
			String m = o.optString("message", o.optString("errmsg", ""));
			if (m.length() > 0) text += ": " + m;
		} catch (Throwable ignored) {
		}
		return text;
	}

	@Override
	public String toString() {
		String m = getMessage();
		return getClass().getSimpleName() + (m == null ? "" : " (" + m + ")");
	}
}
