// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid;

/** The server answered with a non-2xx status other than 401/403. */
public class ServerError extends NetroidError {
	public ServerError(NetworkResponse response) {
		super(response);
	}
}
