/*
 * Tests for the change-password screen against the stub server. setUp starts the server, resets
 * the chat stub, creates a user whose password is old123 and logs in through LoginTest, and
 * tearDown stops the server. Each test fills the three fields and taps the button through submit,
 * then checks the toast, the next screen and the password held in the store.
 */
package cn.dorvemex.android.babyplan.ui.settings;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static cn.dorvemex.android.babyplan.ui.LoginTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.tencent.imstub.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.ui.LoginTest;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ModifyPswTest {
	private static final String PHONE = "13800138000";
	private Store store;
	private Store.User user;

	/** Logged in: the settings screen that opens ModifyPsw is on the main screen. */
	@Before
	public void setUp() {
		store = TestSupport.startServer();
		// Clears chat stub state that earlier tests may have left.
		ImServer.reset();
		user = store.createUser(PHONE, "old123", "妈妈", "");
		LoginTest.logIn(PHONE, "old123");
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	private ModifyPsw submit(String old, String psw, String again) {
		// A new screen, driven to its resumed state, on every call; the three fields are filled
		// before the button is clicked.
		ModifyPsw a = Robolectric.buildActivity(ModifyPsw.class).setup().get();
		((EditText) a.findViewById(R.id.modify_old_psw_edit)).setText(old);
		((EditText) a.findViewById(R.id.modify_new_psw_edit)).setText(psw);
		((EditText) a.findViewById(R.id.modify_repeat_psw_edit)).setText(again);
		click(a, R.id.modify_psw_btn);
		return a;
	}

	@Test
	public void changesThePassword() {
		ModifyPsw a = submit("old123", "new456", "new456");
		// The change is sent asynchronously, so the test waits for the screen to finish before it
		// reads the toast and the stored password.
		waitFor(a::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("new456", store.userById(user.id).password);
	}

	@Test
	public void expiredLoginGoesBackToLogin() {
		// With the user's tokens expired in the store, the request must fail and send the app back
		// to Login.
		store.expireTokens(user.id);
		ModifyPsw a = submit("old123", "new456", "new456");
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("cn.dorvemex.android.babyplan.ui.Login", next.getComponent().getClassName());
		// The default of -1 makes a missing enterWay extra fail the check instead of passing
		// silently.
		assertEquals(5, next.getIntExtra("enterWay", -1));
		// The stored password must be unchanged after the refused request.
		assertEquals("old123", store.userById(user.id).password);
	}
}
