// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid.toolbox;

import cn.duowan.mobile.netroid.Listener;
import cn.duowan.mobile.netroid.NetroidError;
import cn.duowan.mobile.netroid.RequestQueue;
import cn.duowan.mobile.netroid.request.FileDownloadRequest;

import java.util.ArrayList;
import java.util.LinkedList;

/** Queues file downloads, runs at most parallelTaskCount at once, forgets tasks once they end. */
public class FileDownloader {
	private final RequestQueue mRequestQueue;
	private final int mParallelTaskCount;
	private final LinkedList<DownloadController> mTasks = new LinkedList<DownloadController>();

	public FileDownloader(RequestQueue queue, int parallelTaskCount) {
		mRequestQueue = queue;
		mParallelTaskCount = Math.max(1, parallelTaskCount);
	}

	public FileDownloadRequest buildRequest(String storeFilePath, String url) {
		return new FileDownloadRequest(storeFilePath, url);
	}

	public DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
		DownloadController controller = new DownloadController(storeFilePath, url, listener);
		synchronized (this) {
			mTasks.add(controller);
		}
		schedule();
		return controller;
	}

	/** The waiting or running task for this path and URL, or null. */
	public synchronized DownloadController get(String storeFilePath, String url) {
		for (DownloadController c : mTasks) {
			if (eq(c.mStoreFilePath, storeFilePath) && eq(c.mUrl, url)) return c;
		}
		return null;
	}

	/** Discards every task. */
	public void clearAll() {
		ArrayList<DownloadController> all;
		synchronized (this) {
			all = new ArrayList<DownloadController>(mTasks);
		}
		for (DownloadController c : all) c.discard();
	}

	private void schedule() {
		ArrayList<DownloadController> toStart = new ArrayList<DownloadController>();
		synchronized (this) {
			int running = 0;
			for (DownloadController c : mTasks) if (c.mStatus == DownloadController.STATUS_DOWNLOADING) running++;
			for (DownloadController c : mTasks) {
				if (running >= mParallelTaskCount) break;
				if (c.mStatus == DownloadController.STATUS_WAITING) {
					c.mStatus = DownloadController.STATUS_DOWNLOADING;
					toStart.add(c);
					running++;
				}
			}
		}
		for (DownloadController c : toStart) c.start();
	}

	private synchronized boolean remove(DownloadController c) {
		return mTasks.remove(c);
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Handle on one download. */
	public class DownloadController {
		static final int STATUS_WAITING = 0, STATUS_DOWNLOADING = 1, STATUS_DONE = 2, STATUS_DISCARD = 3;

		private final String mStoreFilePath;
		private final String mUrl;
		private final Listener<Void> mListener;
		private volatile int mStatus = STATUS_WAITING;
		private FileDownloadRequest mRequest;

		DownloadController(String storeFilePath, String url, Listener<Void> listener) {
			mStoreFilePath = storeFilePath;
			mUrl = url;
			mListener = listener;
		}

		private void start() {
			FileDownloadRequest request = buildRequest(mStoreFilePath, mUrl);
			mRequest = request;
			request.setListener(new Listener<Void>() {
				@Override
				public void onPreExecute() {
					if (mListener != null) mListener.onPreExecute();
				}

				@Override
				public void onSuccess(Void response) {
					end(STATUS_DONE);
					if (mListener != null) mListener.onSuccess(response);
				}

				@Override
				public void onError(NetroidError error) {
					end(STATUS_DONE);
					if (mListener != null) mListener.onError(error);
				}

				@Override
				public void onCancel() {
					end(STATUS_DISCARD);
					if (mListener != null) mListener.onCancel();
				}

				@Override
				public void onFinish() {
					if (mListener != null) mListener.onFinish();
				}

				@Override
				public void onProgressChange(long fileSize, long downloadedSize) {
					if (mListener != null) mListener.onProgressChange(fileSize, downloadedSize);
				}
			});
			if (mStatus == STATUS_DISCARD) request.cancel();
			mRequestQueue.add(request);
		}

		private void end(int status) {
			mStatus = status;
			remove(this);
			schedule();
		}

		/** Stops and forgets this task; false when it had already ended. */
		public boolean discard() {
			if (mStatus == STATUS_DONE || mStatus == STATUS_DISCARD) return false;
			mStatus = STATUS_DISCARD;
			FileDownloadRequest request = mRequest;
			if (request != null) request.cancel();
			remove(this);
			schedule();
			return true;
		}
	}
}
