// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid.stack;

import cn.duowan.mobile.netroid.AuthFailureError;
import cn.duowan.mobile.netroid.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/** Runs requests through the given Apache HttpClient with the request's timeout. */
public class HttpClientStack implements HttpStack {
	protected final HttpClient mClient;

	public HttpClientStack(HttpClient client) {
		mClient = client;
		// Let workers, image loads and downloads to one host run side by side (the default is 2 per route).
		try {
			ClientConnectionManager cm = client.getConnectionManager();
			if (cm instanceof ThreadSafeClientConnManager) {
				((ThreadSafeClientConnManager) cm).setDefaultMaxPerRoute(10);
				((ThreadSafeClientConnManager) cm).setMaxTotal(20);
			}
		} catch (Throwable ignored) {
			// older HttpClient without these setters
		}
	}

	@Override
	public HttpResponse performRequest(Request<?> request) throws IOException, AuthFailureError {
		String url = request.getUrl();
		HttpUriRequest httpRequest;
		switch (request.getMethod()) {
			case Request.Method.POST:
				httpRequest = new HttpPost(url);
				break;
			case Request.Method.PUT:
				httpRequest = new HttpPut(url);
				break;
			case Request.Method.DELETE:
				httpRequest = new HttpDelete(url);
				break;
			case Request.Method.GET:
				httpRequest = new HttpGet(url);
				break;
			default:
				throw new IllegalStateException("Unknown request method " + request.getMethod());
		}
		if (httpRequest instanceof HttpEntityEnclosingRequestBase) {
			byte[] body = request.getBody();
			if (body != null) {
				ByteArrayEntity entity = new ByteArrayEntity(body);
				entity.setContentType(request.getBodyContentType());
				((HttpEntityEnclosingRequestBase) httpRequest).setEntity(entity);
			}
		}
		Map<String, String> headers = request.getHeaders();
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				if (h.getKey() != null && h.getValue() != null) httpRequest.setHeader(h.getKey(), h.getValue());
			}
		}
		HttpParams params = httpRequest.getParams();
		int timeoutMs = request.getTimeoutMs();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
		HttpConnectionParams.setSoTimeout(params, timeoutMs);
		return mClient.execute(httpRequest);
	}
}
