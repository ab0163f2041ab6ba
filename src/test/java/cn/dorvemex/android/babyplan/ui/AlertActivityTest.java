/*
 * Builds the alert screen with no extras and checks the forced-offline notice: its text, that back
 * does not close it, and that confirming starts Login with an enterWay extra of 5.
 */
package cn.dorvemex.android.babyplan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.dorvemex.android.babyplan.R;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
	@Test
	public void forcedOfflineNoticeLeadsToLogin() {
		AlertActivity a = Robolectric.buildActivity(AlertActivity.class).setup().get();
		assertEquals("您的账号已在其他设备登录，请重新登录",
				((TextView) a.findViewById(R.id.dialog_alert_content_text)).getText().toString());
		// Back leaves the screen open, so the user has to confirm.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.findViewById(R.id.dialog_alert_confirm_btn_1).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("cn.dorvemex.android.babyplan.ui.Login", next.getComponent().getClassName());
		assertEquals(5, next.getIntExtra("enterWay", -1));
	}
}
