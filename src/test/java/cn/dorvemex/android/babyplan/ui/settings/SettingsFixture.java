/*
 * Shared setup for the settings tests. Its field initializers, in declaration order, start the
 * stub server, create mum and dad and one baby for each, and the constructor makes mum follow
 * dad's baby with that baby's follow code. logIn replays the login requests through BabyApi and
 * fills the UserInfo singleton with the result, choosing the given baby as current. call turns
 * each callback-based request into a blocking value.
 */
package cn.dorvemex.android.babyplan.ui.settings;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.CurrentUserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import server.Store;

/**
 * Mum, logged in through BabyApi against stubs/server as after Login: she follows her own baby
 * 豆豆 and, by its QR code, dad's baby 乐乐; the current baby is the one given to logIn.
 */
public final class SettingsFixture {
	public final Context app = RuntimeEnvironment.getApplication();
	public final Store store = TestSupport.startServer();
	public final Store.User mum = store.createUser("13800000001", "secret1", "妈妈", "");
	public final Store.User dad = store.createUser("13800000002", "secret2", "爸爸", "");
	public final Store.User own = store.createBaby(mum.id, "豆豆", "pw", "");
	public final Store.User other = store.createBaby(dad.id, "乐乐", "pw", "");

	public SettingsFixture() {
		store.follow(mum, other.id, Store.followCode(other.id));
	}

	/** The user's state once logged in with current as the chosen baby. */
	public UserInfo logIn(Store.User current) throws Exception {
		// Drops the cached singleton so getUserInfo builds a fresh one without state from an
		// earlier test.
		UserInfo.mUserInfo = null;
		BabyApi api = BabyApi.getInstance(app);
		// The password check answers with token JSON; both tokens are set on BabyApi before the
		// calls that follow.
		JSONObject token = (JSONObject) call(l -> api.checkPassword(mum.phone, mum.password, l));
		BabyApi.setAccessToken(token.getString("access_token"));
		BabyApi.setRefreshToken(token.getString("refresh_token"));
		// Selects current as the baby to log in with.
		call(l -> api.babyLogin(String.valueOf(current.id), l));
		CurrentUserInfo me = new Gson().fromJson(call(api::getCurrentUserInfo).toString(), CurrentUserInfo.class);
		UserInfo user = UserInfo.getUserInfo(app);
		user.setUserMsg(me, mum.password);
		// Each baby in the server's list is added to the local followed set, and the current baby
		// reported by the server is set last.
		JSONArray babies = (JSONArray) call(api::getBabyList);
		for (int i = 0; i < babies.length(); i++) {
			user.setRegardBaby(app, new Gson().fromJson(babies.get(i).toString(), BabyInfo.class), false);
		}
		user.setRegardBaby(me.getBaby());
		return user;
	}

	/**
	 * Hands a listener to the request and returns only after a non-null result has arrived,
	 * polling through TestSupport.waitFor.
	 */
	private static Object call(Consumer<SimpleAPIListener> request) {
		Object[] got = new Object[1];
		request.accept(new SimpleAPIListener() {
			@Override
			public void onResult(Object result) {
				got[0] = result;
			}
		});
		waitFor(() -> got[0] != null);
		return got[0];
	}
}
