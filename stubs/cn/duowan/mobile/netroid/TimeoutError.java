// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid;

/** Connect or read timed out. */
public class TimeoutError extends NetroidError {
	public TimeoutError(Throwable cause) {
		super("网络请求超时", cause);
	}
}
