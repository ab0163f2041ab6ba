// Stand-in for the netroid HTTP library (sample helpers), written for this project.
package cn.duowan.mobile.example.netroid.netroid;

import android.content.Context;

import cn.duowan.mobile.netroid.RequestQueue;
import cn.duowan.mobile.netroid.cache.DiskCache;
import cn.duowan.mobile.netroid.stack.HttpClientStack;
import cn.duowan.mobile.netroid.stack.HttpStack;

import org.apache.http.impl.client.DefaultHttpClient;

/** Builds the app's request queue. */
public final class Netroid {
	private Netroid() {}

	/** A started queue over the given stack (a plain DefaultHttpClient when null) and disk cache (may be null). */
	public static RequestQueue newRequestQueue(Context context, DiskCache cache, HttpStack stack) {
		if (stack == null) stack = new HttpClientStack(new DefaultHttpClient());
		RequestQueue queue = new RequestQueue(stack, RequestQueue.DEFAULT_POOL_SIZE, cache);
		queue.start();
		return queue;
	}
}
