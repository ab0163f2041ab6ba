// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid;

/** A 2xx body could not be turned into the expected type. */
public class ParseError extends NetroidError {
	public ParseError(Throwable cause) {
		super("数据解析错误", cause);
	}
}
