package cn.dorvemex.android.babyplan.ui;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static cn.dorvemex.android.babyplan.ui.RegisterAccountTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ForgetPswTest {
	private static final String PHONE = "13800138000";

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void codeAndNewPasswordThenLoginWithTheAccount() {
		Store store = TestSupport.startServer();
		store.createUser(PHONE, "old123", "妈妈", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPsw.class).putExtra("account", PHONE);
		ForgetPsw a = Robolectric.buildActivity(ForgetPsw.class, intent).setup().get();
		click(a, R.id.getchecknum);
		TextView sentTo = a.findViewById(R.id.number);
		waitFor(() -> sentTo.getText().length() > 0);
		assertEquals("（已发送至138001*****)", sentTo.getText().toString());

		((EditText) a.findViewById(R.id.check)).setText(store.lastVerifyCode(PHONE, "resetpwd"));
		((EditText) a.findViewById(R.id.new_psw)).setText("new456");
		((EditText) a.findViewById(R.id.re_psw)).setText("new456");
		click(a, R.id.enter);
		waitFor(a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("cn.dorvemex.android.babyplan.ui.Login", next.getComponent().getClassName());
		assertEquals(PHONE, next.getStringExtra("account"));
		assertEquals(1, next.getIntExtra("enterWay", -1));
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("new456", store.userByPhone(PHONE).password);
	}
}
