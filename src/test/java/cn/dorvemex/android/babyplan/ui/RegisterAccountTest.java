/*
 * Tests account registration. A code is requested for a phone and password, read back from the
 * Store and sent, and the new account is then carried through Login to EditUserInfo. A second case
 * checks the toast for a phone that is already registered.
 */
package cn.dorvemex.android.babyplan.ui;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cn.dorvemex.android.babyplan.ui.LoginTest.click;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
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
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class RegisterAccountTest {
	private static final String PHONE = "13800138000";

	@Before
	public void setUp() {
		// The IM stub is reset here, but the server is started inside each test, which gives each
		// case its own Store contents.
		ImServer.reset();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/**
	 * Fills in the phone and a fixed password, then asks for a code. The same screen is returned
	 * so the call can wrap the activity's construction.
	 */
	private static RegisterAccount askCode(RegisterAccount a, String phone) {
		((EditText) a.findViewById(R.id.account)).setText(phone);
		((EditText) a.findViewById(R.id.psw)).setText("abc123");
		click(a, R.id.getchecknum);
		return a;
	}

	@Test
	public void codeThenRegisterLogsIn() {
		Store store = TestSupport.startServer();
		Login login = LoginTest.openFromStart();
		click(login, R.id.register_id);
		RegisterAccount a = askCode(Robolectric.buildActivity(RegisterAccount.class,
				shadowOf(login).getNextStartedActivity()).setup().get(), PHONE);
		Button getCode = a.findViewById(R.id.getchecknum);
		// A successful code request disables the button, and its label ends with the resend text.
		waitFor(() -> !getCode.isEnabled());
		assertTrue(getCode.getText().toString().endsWith("重新获取"));
		((EditText) a.findViewById(R.id.entercheck)).setText(store.lastVerifyCode(PHONE, "reg"));
		click(a, R.id.enter);
		// Registering finishes the screen with the password stored as typed. Login, which opened
		// it, then finishes too and goes on to EditUserInfo.
		waitFor(a::isFinishing);
		assertEquals("abc123", store.userByPhone(PHONE).password);
		waitFor(login::isFinishing);
		assertEquals(EditUserInfo.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		TestSupport.endCountdown(a);
	}

	@Test
	public void registeredPhoneIsTold() {
		// The phone is already in the Store, so the code request ends in a toast. This screen is
		// built without an intent.
		TestSupport.startServer().createUser(PHONE, "abc123", "妈妈", "");
		askCode(Robolectric.buildActivity(RegisterAccount.class).setup().get(), PHONE);
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
	}
}
