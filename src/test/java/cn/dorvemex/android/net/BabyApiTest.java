/*
 * Checks the client rules the app's jobs depend on, calling BabyApi and Network against the stub
 * server. Each test gets a new server with one user from setUp, and tearDown stops it. call passes
 * an Answer as the listener and waits until it has heard something, so results, errors and token
 * refusals can be asserted after it returns. The tests cover token expiry and refresh, server
 * error text, password characters, where credentials travel, a download asked for twice, and
 * paging.
 */
package cn.dorvemex.android.net;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.apache.http.HttpRequestInterceptor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.network.Callback;
import cn.dorvemex.android.network.Network_;
import cn.dorvemex.android.network.bean.BabyMessageBean;
import cn.dorvemex.android.network.bean.ErrorBean;
import server.Store;

/** The rules the jobs rest on, through BabyApi and Network against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class BabyApiTest {
	private Store store;
	private BabyApi api;

	/** What a listener was told: the result, or the error and its code. */
	static class Answer extends SimpleAPIListener {
		Object result;
		Object error;
		/**
		 * -1 means onError was never called.
		 */
		int code = -1;
		boolean tokenInvalid;

		@Override
		public void onResult(Object r) {
			result = r;
		}

		@Override
		public void onError(Object e, int c) {
			error = e;
			code = c;
		}

		@Override
		public void onTokenInValide(Object reason) {
			tokenInvalid = true;
		}

		/**
		 * True once any of the three outcomes is set; onResult(null) or onError(null, c) leaves it
		 * false.
		 */
		boolean done() {
			return result != null || error != null || tokenInvalid;
		}
	}

	@Before
	public void setUp() {
		store = TestSupport.startServer();
		// Every test has this user; logIn signs in with its phone number and password.
		store.createUser("13800000001", "secret1", "妈妈", "");
		api = BabyApi.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	private Answer call(java.util.function.Consumer<SimpleAPIListener> request) {
		Answer a = new Answer();
		request.accept(a);
		waitFor(a::done);
		return a;
	}

	private void logIn() throws Exception {
		// The tokens are kept statically on BabyApi, so every later call carries them.
		JSONObject token = (JSONObject) call(l -> api.checkPassword("13800000001", "secret1", l)).result;
		BabyApi.setAccessToken(token.getString("access_token"));
		BabyApi.setRefreshToken(token.getString("refresh_token"));
	}

	@Test
	public void expiredTokenIsRefusedThenRefreshed() throws Exception {
		logIn();
		store.expireTokens(0);
		// After expiry, a call that needs the token reaches onTokenInValide instead of onResult.
		assertEquals(true, call(api::getBabyList).tokenInvalid);

		JSONObject fresh = (JSONObject) call(api::refreshToken).result;
		// The refresh issues an access token different from the current one.
		assertNotEquals(BabyApi.getAccessToken(), fresh.getString("access_token"));
		BabyApi.setAccessToken(fresh.getString("access_token"));
		// The new user has no babies, so the list is an empty array.
		assertEquals(0, ((JSONArray) call(api::getBabyList).result).length());

		// a refresh token works once
		Answer again = call(api::refreshToken);
		// A second use of the same refresh token is refused with 403.
		assertEquals(403, again.code);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		Answer a = call(l -> api.checkPassword("13800000001", "wrong", l));
		assertEquals(403, a.code);
		// The error object is the server's message text itself.
		assertEquals("用户名或密码错误", a.error);
	}

	/** A password with a space, '+', '&', '#' or Chinese reaches the server as it was typed. */
	@Test
	public void passwordWithReservedCharactersLogsIn() {
		store.createUser("13800000002", "a b+c&d#密", "爸爸", "");
		Answer a = call(l -> api.checkPassword("13800000002", "a b+c&d#密", l));
		assertNull(a.error);
	}

	/** Passwords, the client secret and the refresh token travel in the body, never in a URL that logs keep. */
	@Test
	public void credentialsStayOutOfUrls() throws Exception {
		List<String> urls = new CopyOnWriteArrayList<>();
		// Records the request URI (path and query) of every request this client sends.
		HttpRequestInterceptor sent = (request, context) -> urls.add(request.getRequestLine().getUri());
		api.getHttpClient().addRequestInterceptor(sent);
		try {
			String reg = store.issueVerifyCode("13800000002", "reg");
			assertNull(call(l -> api.registerAccount("13800000002", "secret2", reg, l)).error);
			logIn();
			assertNull(call(l -> api.modifyPsw("secret1", "secret3", l)).error);
			assertNull(call(api::refreshToken).error);
			String reset = store.issueVerifyCode("13800000001", "resetpwd");
			assertNull(call(l -> api.resetPsw("13800000001", "secret4", reset, l)).error);
		} finally {
			// The lambda has no handle of its own, so the interceptor is removed by its class.
			api.getHttpClient().removeRequestInterceptorByClass(sent.getClass());
		}
		// Five requests go through the client: register, the login in logIn, modify, refresh and
		// reset; issuing verify codes goes to the store directly.
		assertEquals(5, urls.size());
		for (String url : urls) {
			// The URL is the assertion message, so a failure shows the offending request.
			assertFalse(url, url.contains("secret") || url.contains("password=") || url.contains("refresh_token="));
		}
	}

	/** A sound asked for again (by its feed row and its screen) answers both askers, at any stage of the first download. */
	@Test
	public void aFileAskedForTwiceAnswersBothAskers() throws Exception {
		String url = store.putFile("show/twice.amr", new byte[] { 9, 8, 7 });
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "twice.amr");
		// while the first download runs: it is discarded for the second, and says so
		Answer first = new Answer(), second = new Answer();
		// Both downloads start back to back for the same URL and path; each listener must still
		// get an answer.
		api.downLoadShowFile(url, file.getPath(), first);
		api.downLoadShowFile(url, file.getPath(), second);
		waitFor(() -> first.done() && second.done());

		// once the file is written, before the first download's answer reaches the main thread
		file.delete();
		Answer third = new Answer(), fourth = new Answer();
		api.downLoadShowFile(url, file.getPath(), third);
		// Polls every 5 ms, for up to 10 s, until the third download has written the file.
		long end = System.currentTimeMillis() + 10000;
		while (!file.exists() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		api.downLoadShowFile(url, file.getPath(), fourth);
		// Asserted without waiting: with the file already written, the fourth request is expected
		// to answer "success" at once.
		assertEquals("success", fourth.result);
		waitFor(third::done);
	}

	@Test
	public void messagesComeInPagesOfTenEndingWithAShortPage() throws Exception {
		logIn();
		int baby = store.createBaby(store.userByPhone("13800000001").id, "宝宝", "pw", "").id;
		for (int i = 0; i < 12; i++) {
			// Twelve type-3 messages for the new baby, to be read back as pages.
			store.addMessage(baby, 3, 0, 3, "报告" + i, "", "{}", null, 0);
		}
		call(l -> api.babyLogin(String.valueOf(baby), l));
		int[] sizes = new int[3];
		for (int page = 1; page <= 3; page++) {
			final int p = page;
			final Object[] got = new Object[1];
			// getInstance_ is given no context here.
			Network_.getInstance_(null).getBabyMessages(3, p, new Callback<List<BabyMessageBean>>() {
				@Override
				public void onSuccess(List<BabyMessageBean> bean) {
					got[0] = bean;
				}

				@Override
				public void onFailure(ErrorBean error) {
					got[0] = error;
				}

				@Override
				public void onTokenExpired() {
					got[0] = "expired";
				}
			});
			waitFor(() -> got[0] != null);
			// A failure or expiry puts a non-list in got[0], so this cast fails the test.
			sizes[p - 1] = ((List<?>) got[0]).size();
		}
		// 12 messages in pages of ten give 10, then 2, then an empty third page.
		assertEquals("[10, 2, 0]", java.util.Arrays.toString(sizes));
	}
}
