package cn.dorvemex.android.babyplan.ui;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class RegisterAccountTest {
	private static final String PHONE = "13800138000";

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	public static void click(android.app.Activity a, int id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.findViewById(id).performClick();
	}

	private static RegisterAccount askCode(String phone) {
		RegisterAccount a = Robolectric.buildActivity(RegisterAccount.class).setup().get();
		((EditText) a.findViewById(R.id.account)).setText(phone);
		((EditText) a.findViewById(R.id.psw)).setText("abc123");
		click(a, R.id.getchecknum);
		return a;
	}

	@Test
	public void codeThenRegisterCreatesTheAccount() {
		Store store = TestSupport.startServer();
		RegisterAccount a = askCode(PHONE);
		Button getCode = a.findViewById(R.id.getchecknum);
		waitFor(() -> !getCode.isEnabled());
		assertTrue(getCode.getText().toString().endsWith("重新获取"));
		((EditText) a.findViewById(R.id.entercheck)).setText(store.lastVerifyCode(PHONE, "reg"));
		click(a, R.id.enter);
		waitFor(a::isFinishing);
		assertEquals("abc123", store.userByPhone(PHONE).password);
	}

	@Test
	public void registeredPhoneIsTold() {
		TestSupport.startServer().createUser(PHONE, "abc123", "妈妈", "");
		askCode(PHONE);
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
	}
}
