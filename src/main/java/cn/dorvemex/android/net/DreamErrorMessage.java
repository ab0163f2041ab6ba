package cn.dorvemex.android.net;

/**
 * The body of the server's error answers, e.g. {"code":"10101","message":"..."}.
 */
public class DreamErrorMessage {
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}
}
