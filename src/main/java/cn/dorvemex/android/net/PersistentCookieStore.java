/*
 * Mirrors an in-memory cookie list into one SharedPreferences string that holds a JSON array. The
 * constructor rebuilds the list from that string, and each change (addCookie, clear, or
 * clearExpired when it removed something) rewrites the whole array through save(). The methods
 * that touch the list are synchronized, and getCookies hands out a copy so callers can iterate
 * without holding the lock.
 */
package cn.dorvemex.android.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The HTTP client's cookies, kept in SharedPreferences across starts.
 */
public class PersistentCookieStore implements CookieStore {
	private static final String PREFS = "cookies";
	private final SharedPreferences prefs;
	private final List<Cookie> cookies = new ArrayList<>();

	public PersistentCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		try {
			// The "[]" default means a first start loads an empty list.
			JSONArray saved = new JSONArray(prefs.getString(PREFS, "[]"));
			for (int i = 0; i < saved.length(); i++) {
				JSONObject o = saved.getJSONObject(i);
				BasicClientCookie c = new BasicClientCookie(o.getString("name"), o.optString("value"));
				c.setDomain(o.optString("domain", null));
				c.setPath(o.optString("path", null));
				// Expiry is stored as epoch milliseconds; an entry without it gets no expiry date.
				if (o.has("expiry")) {
					c.setExpiryDate(new Date(o.getLong("expiry")));
				}
				cookies.add(c);
			}
		} catch (Exception e) {
			// One malformed entry drops every loaded cookie, not just the bad one.
			cookies.clear();
		}
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		Iterator<Cookie> it = cookies.iterator();
		while (it.hasNext()) {
			Cookie c = it.next();
			// A cookie replaces any stored one with the same name and domain; the path is not
			// compared. String.valueOf makes two null domains compare equal, since both become
			// "null".
			if (c.getName().equals(cookie.getName()) && String.valueOf(c.getDomain()).equals(String.valueOf(cookie.getDomain()))) {
				it.remove();
			}
		}
		// An incoming cookie that has already expired only removes the stored one, which is how a
		// server deletes a cookie.
		if (!cookie.isExpired(new Date())) {
			cookies.add(cookie);
		}
		save();
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		return new ArrayList<>(cookies);
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean removed = false;
		Iterator<Cookie> it = cookies.iterator();
		while (it.hasNext()) {
			if (it.next().isExpired(date)) {
				it.remove();
				removed = true;
			}
		}
		if (removed) {
			save();
		}
		return removed;
	}

	@Override
	public synchronized void clear() {
		cookies.clear();
		save();
	}

	private void save() {
		JSONArray out = new JSONArray();
		try {
			for (Cookie c : cookies) {
				JSONObject o = new JSONObject().put("name", c.getName()).put("value", c.getValue())
						.put("domain", c.getDomain()).put("path", c.getPath());
				if (c.getExpiryDate() != null) {
					o.put("expiry", c.getExpiryDate().getTime());
				}
				out.put(o);
			}
		} catch (Exception ignored) {
			// names are never null
		}
		// apply() writes in the background; the JSON is built while the caller still holds the
		// lock.
		prefs.edit().putString(PREFS, out.toString()).apply();
	}
}
