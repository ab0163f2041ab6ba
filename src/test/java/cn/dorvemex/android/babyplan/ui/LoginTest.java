/*
 * Tests the login screen against the test server and the IM stub. It also provides static helpers
 * that other screen tests in the package call. `open` and `openFromStart` build Login from an
 * intent, and `click` advances the main-looper clock before each click. `type` and `text` write
 * and read EditTexts, and `logIn` runs a whole login and returns the intent of the screen that
 * follows. Each test starts with a fresh Store and a reset IM stub.
 */
package cn.dorvemex.android.babyplan.ui;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tencent.imstub.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.net.BabyApi;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	static final String PHONE = "13800138000";
	private Store store;

	@Before
	public void setUp() {
		// The Store and the IM stub are both fresh for each test, so users and the signed-in chat
		// identity never carry over from one test to the next.
		store = TestSupport.startServer();
		ImServer.reset();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** The login screen as an intent opens it (Start: "" and 0). */
	public static Login open(Intent intent) {
		// `setup()` takes the activity through create, start, resume and visible before it is
		// returned.
		return Robolectric.buildActivity(Login.class, intent).setup().get();
	}

	public static Login openFromStart() {
		// The extras give an empty account and enterWay 0, the same enterWay value StartTest
		// expects Start to send.
		return open(new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("account", "").putExtra("enterWay", 0));
	}

	/** A click a moment after the last one (the screens drop clicks that come too fast). */
	public static void click(Activity a, int id) {
		// `idleFor` also runs any main-looper work that falls due within that second before the
		// click is made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.findViewById(id).performClick();
	}

	public static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the account and password and logs in; returns the screen it goes on to. */
	public static Intent logIn(String phone, String psw) {
		Login login = openFromStart();
		type(login, R.id.account_id, phone);
		type(login, R.id.password_id, psw);
		click(login, R.id.loginbtn_id);
		// Login finishes only after the server replies. The intent it started is then the next
		// screen.
		waitFor(login::isFinishing);
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void logsInToTheMainScreenAndKeepsTheAccount() {
		Store.User mum = store.createUser(PHONE, "abc123", "妈妈", "");
		store.createBaby(mum.id, "小明", null, "");
		Intent next = logIn(PHONE, "abc123");
		assertEquals("cn.dorvemex.android.babyplan.ui.section.view.MainActivity_", next.getComponent().getClassName());
		// A successful login also signs the user into the IM stub under the user's chatId.
		assertEquals(mum.chatId, ImServer.loginUser());

		// On a later start Login refills both the account and the password from the earlier login.
		Login again = openFromStart();
		assertEquals(PHONE, text(again, R.id.account_id));
		assertEquals("abc123", text(again, R.id.password_id));
	}

	@Test
	public void savedLoginWithExpiredTokenIsRefreshed() {
		Store.User mum = store.createUser(PHONE, "abc123", "妈妈", "");
		logIn(PHONE, "abc123");
		// The saved credentials stay while the server's tokens expire. Pressing login with them
		// still reaches the main screen.
		store.expireTokens(mum.id);
		Login again = openFromStart();
		click(again, R.id.loginbtn_id);
		waitFor(again::isFinishing);
		assertEquals("cn.dorvemex.android.babyplan.ui.section.view.MainActivity_",
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutNicknameGoesToTheProfile() {
		// An empty nickname sends login to EditUserInfo instead of the main screen, with the toast
		// asserted below.
		store.createUser(PHONE, "abc123", "", "");
		assertEquals(EditUserInfo.class.getName(), logIn(PHONE, "abc123").getComponent().getClassName());
		assertEquals("请先设置头像与昵称", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldOrWrongPasswordIsTold() {
		store.createUser(PHONE, "abc123", "妈妈", "");
		Login login = openFromStart();
		type(login, R.id.account_id, PHONE);
		// With only the account filled in, the check happens without the server. The toast is
		// asserted at once, with no waitFor.
		click(login, R.id.loginbtn_id);
		assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.password_id, "wrong1");
		click(login, R.id.loginbtn_id);
		// A wrong password needs a server round trip, so its toast is waited for. The screen stays
		// open afterwards.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(false, login.isFinishing());
	}

	@Test
	public void logoutGoesBackToLoginWithTheAccountOnly() {
		store.createUser(PHONE, "abc123", "妈妈", "");
		logIn(PHONE, "abc123");
		// backToLoginScene clears the IM login and sets the access token to the empty string. It
		// then starts Login from the application context, with the account filled in and the
		// password empty.
		MyApplication.backToLoginScene(RuntimeEnvironment.getApplication());
		assertNull(ImServer.loginUser());
		assertEquals("", BabyApi.getAccessToken());
		Login login = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(PHONE, text(login, R.id.account_id));
		assertEquals("", text(login, R.id.password_id));
	}
}
