package cn.dorvemex.android.network.bean;

/**
 * Why a Network call failed: the HTTP status (0 without an answer) and the text to show.
 */
public class ErrorBean {
	private final int code;
	private final String message;

	public ErrorBean(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return code + " " + message;
	}
}
