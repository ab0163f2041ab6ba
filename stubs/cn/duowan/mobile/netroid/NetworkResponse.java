// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid;

import java.util.Collections;
import java.util.Map;

/** Status, body, body charset and headers of one HTTP response. */
public class NetworkResponse {
	public final int statusCode;
	public final byte[] data;
	public final String charset;
	public final Map<String, String> headers;

	public NetworkResponse(int statusCode, byte[] data, String charset, Map<String, String> headers) {
		this.statusCode = statusCode;
		this.data = data == null ? new byte[0] : data;
		this.charset = charset == null ? "UTF-8" : charset;
		this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
	}
}
