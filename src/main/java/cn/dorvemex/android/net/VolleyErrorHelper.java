/*
 * Picks the user-facing text for an error in a fixed order: timeout, no connection, then for
 * another NetroidError either a disk-full cause (no response) or the server's JSON message. It
 * falls back to the generic unknown-error string.
 */
package cn.dorvemex.android.net;

import android.content.Context;

import cn.dorvemex.android.babyplan.R;
import cn.duowan.mobile.netroid.NetroidError;
import cn.duowan.mobile.netroid.NetworkResponse;
import cn.duowan.mobile.netroid.NoConnectionError;
import cn.duowan.mobile.netroid.TimeoutError;

import org.json.JSONObject;

/**
 * Turns a failed request into the text shown to the user.
 */
public class VolleyErrorHelper {

	public static String getMessage(Object error, Context context) {
		if (error instanceof TimeoutError) {
			return context.getString(R.string.TimeoutError);
		}
		if (error instanceof NoConnectionError) {
			return context.getString(R.string.NoNetworkConnection);
		}
		if (error instanceof NetroidError) {
			NetroidError e = (NetroidError) error;
			NetworkResponse nr = e.networkResponse;
			if (nr == null) {
				Throwable cause = e.getCause();
				// String.valueOf turns a null cause message into "null", so contains cannot throw.
				if (cause != null && String.valueOf(cause.getMessage()).contains("ENOSPC")) {
					return context.getString(R.string.NoEnoughSpace);
				}
			} else if (nr.data != null) {
				try {
					JSONObject body = new JSONObject(new String(nr.data, nr.charset));
					// "message" wins over "errmsg". For example, {"errmsg":"x"} yields "x", and a
					// body with neither falls through to the generic text.
					String msg = body.optString("message", body.optString("errmsg", ""));
					if (msg.length() > 0) {
						return msg;
					}
				} catch (Exception ignored) {
					// not a JSON body
				}
			}
		}
		return context.getString(R.string.Unknow_error);
	}
}
