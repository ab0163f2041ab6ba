package cn.dorvemex.android.babyplan.Util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers: checks of what the user typed, names and paths built from URLs and accounts, and
 * dates. Times are unix seconds.
 */
public class StringUtils {

	/** Mainland mobile numbers: 11 digits starting with 13x to 19x. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Password characters: letters and digits only.
	 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]+$");

	/**
	 * Emoji and pictographs: the ranges of common.Constant.REGEX_NICK without its empty
	 * alternatives (which match everywhere), plus the newer emoji blocks and the joiners.
	 */
	private static final String EMOJI = "[\\x{1F000}-\\x{1FAFF}]|[\\u2600-\\u2BFF]"
			+ "|[\\u24C2\\u00A9\\u00AE\\u0023\\u203C\\u2049\\u20E3\\u2122\\u2139\\u2194-\\u2199"
			+ "\\u21A9\\u21AA\\u231A\\u231B\\u23E9-\\u23EC\\u23F0\\u23F3\\u25AA\\u25AB\\u25FB-\\u25FE"
			+ "\\u3030\\u303D\\u3297\\u3299\\uFE0F\\u200D]";

	/** Symbols not allowed in a nickname (EditUserInfo names them to the user). */
	private static final String SPECIAL_SYMBOLS = "[/\\\\:*?<>|\"]";

	private static final Pattern SPECIAL = Pattern.compile(EMOJI + "|" + SPECIAL_SYMBOLS);

	private static final Pattern FILTERED = Pattern.compile(EMOJI + "|" + SPECIAL_SYMBOLS + "|\\s");

	/** Host part of IM names when the app sets none (common.Constant.DEFAULTSERVER_NAME). */
	private static final String DEFAULT_SERVER_NAME = "babyplan";

	/** Resource part of the full IM name (common.Constant.XMPP_CLIENT_RES). */
	private static final String CLIENT_RES = "/rbphone";

	private static final String HEAD_POSTFIX = ".png";
	private static final String JPG_POSTFIX = ".jpg";
	private static final String AMR_POSTFIX = ".amr";

	/**
	 * True for null, "" and text made of blanks only.
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * True when a stored value holds nothing usable: empty (see isEmpty) or the text "null".
	 */
	public static boolean isStringInvalid(String input) {
		return isEmpty(input) || "null".equalsIgnoreCase(input.trim());
	}

	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * Checks the characters of a password (letters and digits only); callers check the length of
	 * 6 to 16 themselves.
	 */
	public static boolean isValidPsw(String psw) {
		return psw != null && PASSWORD.matcher(psw).matches();
	}

	/**
	 * True for a non-empty text of the digits 0-9 only (baby accounts).
	 */
	public static boolean onlyContainsDigits(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when a nickname holds an emoji or one of / \ : * ? &lt; &gt; | ".
	 */
	public static boolean containsSpecialCharacters(String text) {
		return text != null && SPECIAL.matcher(text).find();
	}

	/**
	 * The nickname with emoji, blanks and the symbols / \ : * ? &lt; &gt; | " removed.
	 */
	public static String stringFilter(String text) {
		if (text == null) {
			return "";
		}
		return FILTERED.matcher(text).replaceAll("");
	}

	/**
	 * An IM name without its "@host" part ("123@babyplan" gives "123"); other text is returned
	 * as it is, null as "".
	 */
	public static String escapeUserHost(String name) {
		if (name == null) {
			return "";
		}
		int at = name.indexOf('@');
		return at >= 0 ? name.substring(0, at) : name;
	}

	/**
	 * The "@host" suffix of IM names (UserInfo.getJid). The host is the string resource
	 * "server_name" when the app defines one, "babyplan" otherwise.
	 */
	public static String getRealmName(Context context) {
		String server = null;
		if (context != null) {
			int id = context.getResources().getIdentifier("server_name", "string", context.getPackageName());
			if (id != 0) {
				server = context.getString(id);
			}
		}
		return "@" + (isEmpty(server) ? DEFAULT_SERVER_NAME : server.trim());
	}

	/**
	 * getRealmName with the client resource, "@host/rbphone" (UserInfo.getFullJid).
	 */
	public static String getResRealmName(Context context) {
		return getRealmName(context) + CLIENT_RES;
	}

	/**
	 * The avatar file of an account: headPath/account.png. The head folder is created here,
	 * since PathUtils.getHeadPath does not, so a download can be written to the path. Null when
	 * headPath or account is empty.
	 */
	public static String createAvatarPath(String headPath, String account) {
		if (isEmpty(headPath) || isEmpty(account)) {
			return null;
		}
		FileUtils.createPath(headPath);
		return FileUtils.joinPath(headPath, account + HEAD_POSTFIX);
	}

	/**
	 * A new avatar waiting for upload: headPath/userName_temp.png, moved to createAvatarPath
	 * once the server has it.
	 */
	public static String createAvatarTempPath(String headPath, String userName) {
		if (isEmpty(headPath) || isEmpty(userName)) {
			return null;
		}
		FileUtils.createPath(headPath);
		return FileUtils.joinPath(headPath, userName + "_temp" + HEAD_POSTFIX);
	}

	/**
	 * Where the cropper writes the crop of a photo: beside it, "_crop" added to its name
	 * ("/a/b.jpg" gives "/a/b_crop.jpg"). Null for an empty path.
	 */
	public static String createOutCropPath(String photoPath) {
		if (isEmpty(photoPath)) {
			return null;
		}
		int slash = photoPath.lastIndexOf(File.separatorChar);
		int dot = photoPath.lastIndexOf('.');
		if (dot > slash + 1) {
			return photoPath.substring(0, dot) + "_crop" + photoPath.substring(dot);
		}
		return photoPath + "_crop" + JPG_POSTFIX;
	}

	/**
	 * An activity's start or end time, e.g. 1472399999 gives "2016年08月28日 23:59" in China.
	 */
	public static String getActionTime(long seconds) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
		return format.format(new Date(seconds * 1000L));
	}

	/**
	 * File name for a picture saved where the user sees it: the last part of the URL without its
	 * query, ".jpg" added when it has no extension. "" for an empty URL.
	 */
	public static String getNameFromUrl(String url) {
		String name = lastSegment(url);
		if (name.length() == 0) {
			return "";
		}
		return hasExtension(name) ? name : name + JPG_POSTFIX;
	}

	/**
	 * File name for a cached copy of a picture (kept for sharing): the MD5 of the whole URL, so
	 * two URLs never share a file, with the URL's extension (".jpg" when it has none). "" for an
	 * empty URL.
	 */
	public static String getCacheNameFromUrl(String url) {
		if (isEmpty(url)) {
			return "";
		}
		String name = lastSegment(url);
		String extension = hasExtension(name) ? name.substring(name.lastIndexOf('.')) : JPG_POSTFIX;
		return getMd5(url) + extension;
	}

	/**
	 * File name of a sound, cached and saved under the same name: the last part of the URL
	 * without its query, ".amr" added when it has no extension. "" for "", null for null.
	 */
	public static String getMusicNameFromUrl(String url) {
		if (url == null) {
			return null;
		}
		String name = lastSegment(url);
		if (name.length() == 0) {
			return "";
		}
		return hasExtension(name) ? name : name + AMR_POSTFIX;
	}

	/**
	 * The local date of a time: {year, month (1-12), day, hour, minute, second}.
	 */
	public static int[] getDateFromTime(long seconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(seconds * 1000L);
		return new int[]{
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND)};
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 text; "" for null.
	 */
	public static String getMd5(String text) {
		if (text == null) {
			return "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16));
				hex.append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * True when both times fall on the same local calendar day.
	 */
	public static boolean isSameDate(long seconds1, long seconds2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(seconds1 * 1000L);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(seconds2 * 1000L);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Fills the date column of a list row. With show false (a row on the same day as the row
	 * above) the three views are made invisible, keeping their space. Otherwise today and
	 * yesterday show "今天" / "昨天" in mDayText with the other two hidden; an older date shows its
	 * day ("08") in dayText and month ("3月") in monthText with mDayText hidden.
	 */
	public static void judgeDate(long seconds, TextView mDayText, TextView dayText, TextView monthText,
								 boolean show) {
		if (!show) {
			setVisibility(mDayText, View.INVISIBLE);
			setVisibility(dayText, View.INVISIBLE);
			setVisibility(monthText, View.INVISIBLE);
			return;
		}
		long now = System.currentTimeMillis() / 1000L;
		String relative = null;
		if (isSameDate(seconds, now)) {
			relative = "今天";
		} else if (isSameDate(seconds, now - 24 * 3600)) {
			relative = "昨天";
		}
		if (relative != null) {
			if (mDayText != null) {
				mDayText.setText(relative);
				mDayText.setVisibility(View.VISIBLE);
			}
			setVisibility(dayText, View.GONE);
			setVisibility(monthText, View.GONE);
		} else {
			int[] date = getDateFromTime(seconds);
			setVisibility(mDayText, View.GONE);
			if (dayText != null) {
				dayText.setText(String.format(Locale.US, "%02d", date[2]));
				dayText.setVisibility(View.VISIBLE);
			}
			if (monthText != null) {
				monthText.setText(date[1] + "月");
				monthText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A play time in milliseconds as "mm:ss" (minutes may pass 59), e.g. 83000 gives "01:23".
	 */
	public static String timeToMinute(int millis) {
		int totalSeconds = Math.max(0, millis) / 1000;
		return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
	}

	private static void setVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/** The last path part of a URL, its query and fragment removed; "" for an empty URL. */
	private static String lastSegment(String url) {
		if (isEmpty(url)) {
			return "";
		}
		String path = url.trim();
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static boolean hasExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 && dot < name.length() - 1;
	}
}
