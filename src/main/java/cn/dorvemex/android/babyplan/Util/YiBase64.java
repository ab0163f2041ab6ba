package cn.dorvemex.android.babyplan.Util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of the password kept in the user's preference file (bean.UserInfo save/restore): the
 * UTF-8 bytes of the text, in Base64 without line breaks. decode(encode(s)) gives s back.
 */
public class YiBase64 {

	/**
	 * A null text is stored as "".
	 */
	public static String encode(String text) {
		if (text == null) {
			return "";
		}
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * Returns "" for a null value or one that is not Base64, so a damaged stored password reads
	 * as no password and the user types it again.
	 */
	public static String decode(String encoded) {
		if (encoded == null) {
			return "";
		}
		try {
			return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
