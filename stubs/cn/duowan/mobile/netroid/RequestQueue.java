// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import cn.duowan.mobile.netroid.cache.DiskCache;
import cn.duowan.mobile.netroid.stack.HttpStack;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/** Worker threads that run added requests; callbacks are posted to the main looper. */
public class RequestQueue {
	public static final int DEFAULT_POOL_SIZE = 4;

	private final HttpStack stack;
	private final DiskCache cache;
	private final int poolSize;
	private final LinkedBlockingQueue<Request<?>> waiting = new LinkedBlockingQueue<Request<?>>();
	private final Set<Request<?>> current = new HashSet<Request<?>>();
	private Worker[] workers;
	private Handler handler;

	public RequestQueue(HttpStack stack, int threadPoolSize, DiskCache cache) {
		this.stack = stack;
		this.cache = cache;
		this.poolSize = threadPoolSize > 0 ? threadPoolSize : DEFAULT_POOL_SIZE;
	}

	/** Starts the workers; does nothing when they already run. */
	public synchronized void start() {
		if (workers != null) return;
		workers = new Worker[poolSize];
		for (int i = 0; i < poolSize; i++) {
			workers[i] = new Worker("Netroid-" + i);
			workers[i].start();
		}
	}

	/** Stops the workers; requests still waiting stay queued until the next start(). */
	public synchronized void stop() {
		if (workers == null) return;
		for (Worker w : workers) w.quit();
		workers = null;
	}

	public <T> Request<T> add(Request<T> request) {
		request.setRequestQueue(this);
		synchronized (current) {
			current.add(request);
		}
		waiting.add(request);
		return request;
	}

	/** Cancels every request whose tag equals the given one. */
	public void cancelAll(Object tag) {
		if (tag == null) return;
		synchronized (current) {
			for (Request<?> r : current) if (tag.equals(r.getTag())) r.cancel();
		}
	}

	void finish(Request<?> request) {
		synchronized (current) {
			current.remove(request);
		}
	}

	/** Runs the task on the main thread (subclasses may deliver elsewhere). */
	protected void post(Runnable task) {
		synchronized (this) {
			if (handler == null) handler = new Handler(Looper.getMainLooper());
		}
		handler.post(task);
	}

	private <T> void process(Request<T> request) {
		if (request.isCanceled()) {
			request.postResult(null, null);
			return;
		}
		request.postPreExecute();
		T result = null;
		NetroidError error = null;
		try {
			request.prepare();
			result = request.perform(stack, cache);
		} catch (NetroidError e) {
			error = e;
		} catch (RuntimeException e) {
			error = new NetroidError(e);
		}
		request.postResult(result, error);
	}

	private class Worker extends Thread {
		private volatile boolean quit;

		Worker(String name) {
			super(name);
			setDaemon(true);
		}

		void quit() {
			quit = true;
			interrupt();
		}

		@Override
		public void run() {
			while (!quit) {
				Request<?> request;
				try {
					request = waiting.take();
				} catch (InterruptedException e) {
					continue;
				}
				if (quit) {
					waiting.add(request);
					return;
				}
				try {
					process(request);
				} catch (Throwable t) {
					request.postResult(null, new NetroidError(t));
				}
			}
		}
	}
}
