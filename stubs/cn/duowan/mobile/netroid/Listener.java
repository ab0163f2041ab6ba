// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid;

/** Callbacks of one request, all delivered on the main thread. */
public abstract class Listener<T> {
	public void onPreExecute() {}

	public abstract void onSuccess(T response);

	public void onError(NetroidError error) {}

	public void onCancel() {}

	public void onFinish() {}

	public void onProgressChange(long fileSize, long downloadedSize) {}
}
