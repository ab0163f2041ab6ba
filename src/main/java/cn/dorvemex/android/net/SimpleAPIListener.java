package cn.dorvemex.android.net;

/**
 * Result of a BabyApi call. onResult gets a String, JSONObject or JSONArray by call; onError gets
 * a message (String, DreamErrorMessage or NetroidError) and the HTTP status (0 without an answer,
 * 2008 without network).
 */
public class SimpleAPIListener {

	public void onResult(Object result) {
	}

	public void onError(Object error, int code) {
	}

	/** The server refused the token (HTTP 401); by default an error like any other. */
	public void onTokenInValide(Object reason) {
		onError(reason, 401);
	}

	public void onProgress(long fileSize, long downloadedSize) {
	}
}
