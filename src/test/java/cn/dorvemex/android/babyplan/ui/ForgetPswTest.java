/*
 * Runs the password-reset flow from start to finish against the test server. A user is stored with
 * an old password and Login is opened with that phone typed in. The reset screen is built from the
 * intent Login starts. A code is requested, read back from the Store and sent with the new
 * password. The test then checks the masked phone confirmation, the success toast, the account
 * shown when Login reopens, and the password now held in the Store.
 */
package cn.dorvemex.android.babyplan.ui;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static cn.dorvemex.android.babyplan.ui.LoginTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ForgetPswTest {
	private static final String PHONE = "13800138000";

	@After
	public void tearDown() {
		// The server is started inside the test body, so stopping it here also covers a test that
		// fails partway.
		TestSupport.stopServer();
	}

	@Test
	public void codeAndNewPasswordThenLoginWithTheAccount() {
		Store store = TestSupport.startServer();
		store.createUser(PHONE, "old123", "妈妈", "");
		Login login = LoginTest.openFromStart();
		LoginTest.type(login, R.id.account_id, PHONE);
		click(login, R.id.forgetpw_id);
		// The reset screen is built from the intent Login started, so it gets whatever extras
		// Login put on that intent.
		ForgetPsw a = Robolectric.buildActivity(ForgetPsw.class, shadowOf(login).getNextStartedActivity()).setup().get();
		click(a, R.id.getchecknum);
		TextView sentTo = a.findViewById(R.id.number);
		// The confirmation text is filled in only after the server answers, so it is waited for.
		// It shows the first six of the phone's eleven digits and masks the other five with
		// asterisks.
		waitFor(() -> sentTo.getText().length() > 0);
		assertEquals("（已发送至138001*****)", sentTo.getText().toString());

		((EditText) a.findViewById(R.id.check)).setText(store.lastVerifyCode(PHONE, "resetpwd"));
		((EditText) a.findViewById(R.id.new_psw)).setText("new456");
		((EditText) a.findViewById(R.id.re_psw)).setText("new456");
		click(a, R.id.enter);
		// The reset ends by finishing the screen. The toast and the started intent are read only
		// after that.
		waitFor(a::isFinishing);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		// After a successful reset Login is started again, and the phone is carried back into its
		// account field.
		Login back = LoginTest.open(shadowOf(a).getNextStartedActivity());
		assertEquals(PHONE, LoginTest.text(back, R.id.account_id));
		assertEquals("new456", store.userByPhone(PHONE).password);
		TestSupport.endCountdown(a);
	}
}
