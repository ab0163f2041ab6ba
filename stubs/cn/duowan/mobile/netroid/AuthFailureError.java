// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid;

/** Server refused the credentials (HTTP 401/403); also thrown by getHeaders()/getParams(). */
public class AuthFailureError extends NetroidError {
	public AuthFailureError() {
		super("认证失败");
	}

	public AuthFailureError(NetworkResponse response) {
		super(response);
	}
}
