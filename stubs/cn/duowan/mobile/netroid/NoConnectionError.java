// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid;

/** The server could not be reached. */
public class NoConnectionError extends NetroidError {
	public NoConnectionError(Throwable cause) {
		super("无法连接服务器", cause);
	}
}
