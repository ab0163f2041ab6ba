// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid;

import cn.duowan.mobile.netroid.cache.DiskCache;
import cn.duowan.mobile.netroid.stack.HttpStack;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;

/**
 * One HTTP call. Runs on a RequestQueue worker: prepare(), then the stack sends it with the virtual
 * getHeaders() and (POST/PUT) getBody(); 2xx bodies go to parseNetworkResponse, anything else to an error.
 */
public abstract class Request<T> {
	public interface Method {
		int GET = 0;
		int POST = 1;
		int PUT = 2;
		int DELETE = 3;
	}

	private final int method;
	private final String url;
	private Listener<T> listener;
	private Object tag;
	private RetryPolicy retryPolicy = new DefaultRetryPolicy();
	private final Map<String, String> headers = new HashMap<String, String>();
	private volatile boolean canceled;
	private long cacheExpireMs;
	private RequestQueue queue;

	public Request(int method, String url, Listener<T> listener) {
		this.method = method;
		this.url = url;
		this.listener = listener;
	}

	public int getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public void setListener(Listener<T> listener) {
		this.listener = listener;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public void setRetryPolicy(RetryPolicy policy) {
		this.retryPolicy = policy;
	}

	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	public int getTimeoutMs() {
		return retryPolicy.getCurrentTimeout();
	}

	/** Keeps a 2xx GET answer in the queue's DiskCache for this long. */
	public void setCacheExpireTime(TimeUnit unit, int amount) {
		cacheExpireMs = unit.toMillis(amount);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/** Headers sent with the request; subclasses may return their own map. */
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers;
	}

	/** Form fields for POST/PUT; null means no body. */
	public Map<String, String> getParams() throws AuthFailureError {
		return null;
	}

	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** The POST/PUT body: the url-encoded getParams(), or null. */
	public byte[] getBody() throws AuthFailureError, IOException {
		Map<String, String> params = getParams();
		if (params == null || params.isEmpty()) return null;
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString().getBytes("UTF-8");
	}

	/** Runs on the worker right before sending. */
	public void prepare() {}

	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	void setRequestQueue(RequestQueue queue) {
		this.queue = queue;
	}

	/** Turns a 2xx response into the result. */
	protected abstract T parseNetworkResponse(NetworkResponse response) throws NetroidError;

	/** Sends the request (with cache and retries) and returns the parsed result. Worker thread. */
	public T perform(HttpStack stack, DiskCache cache) throws NetroidError {
		boolean cacheable = cache != null && method == Method.GET && cacheExpireMs > 0;
		if (cacheable) {
			NetworkResponse hit = cache.get(url);
			if (hit != null) return parseNetworkResponse(hit);
		}
		while (true) {
			NetroidError error;
			try {
				HttpResponse response = stack.performRequest(this);
				return handleResponse(response, cacheable ? cache : null);
			} catch (NetroidError e) {
				throw e;
			} catch (SocketTimeoutException | ConnectTimeoutException e) {
				error = new TimeoutError(e);
			} catch (UnknownHostException | ConnectException e) {
				throw new NoConnectionError(e);
			} catch (IOException | RuntimeException e) {
				throw new NetroidError(e);
			}
			retryPolicy.retry(error);
		}
	}

	/** Reads the whole response, throws on non-2xx, stores it in the cache if given, parses it. */
	protected T handleResponse(HttpResponse response, DiskCache cache) throws NetroidError, IOException {
		NetworkResponse nr = readResponse(response);
		checkStatus(nr);
		if (cache != null) cache.put(url, nr, System.currentTimeMillis() + cacheExpireMs);
		return parseNetworkResponse(nr);
	}

	protected static NetworkResponse readResponse(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		byte[] data = entity == null ? null : EntityUtils.toByteArray(entity);
		String charset = entity == null ? null : EntityUtils.getContentCharSet(entity);
		try {
			if (charset == null || !Charset.isSupported(charset)) charset = "UTF-8";
		} catch (IllegalArgumentException e) {
			charset = "UTF-8";
		}
		Map<String, String> headers = new HashMap<String, String>();
		for (Header h : response.getAllHeaders()) headers.put(h.getName(), h.getValue());
		return new NetworkResponse(response.getStatusLine().getStatusCode(), data, charset, headers);
	}

	protected static void checkStatus(NetworkResponse nr) throws NetroidError {
		if (nr.statusCode >= 200 && nr.statusCode < 300) return;
		if (nr.statusCode == 401 || nr.statusCode == 403) throw new AuthFailureError(nr);
		throw new ServerError(nr);
	}

	protected static String bodyText(NetworkResponse nr) {
		try {
			return new String(nr.data, nr.charset);
		} catch (UnsupportedEncodingException e) {
			return new String(nr.data, Charset.forName("UTF-8"));
		}
	}

	/** Posts a progress report to the main thread. */
	protected void postProgress(final long fileSize, final long downloadedSize) {
		if (queue == null) return;
		queue.post(new Runnable() {
			public void run() {
				if (!canceled && listener != null) listener.onProgressChange(fileSize, downloadedSize);
			}
		});
	}

	void postPreExecute() {
		queue.post(new Runnable() {
			public void run() {
				if (!canceled && listener != null) listener.onPreExecute();
			}
		});
	}

	/** Posts the end of the request: onCancel, onError or onSuccess, then onFinish. */
	void postResult(final T result, final NetroidError error) {
		queue.post(new Runnable() {
			public void run() {
				queue.finish(Request.this);
				Listener<T> l = listener;
				if (l == null) return;
				if (canceled) l.onCancel();
				else if (error != null) l.onError(error);
				else l.onSuccess(result);
				l.onFinish();
			}
		});
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + method + " " + url;
	}
}
