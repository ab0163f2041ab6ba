package cn.dorvemex.android.babyplan.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.bean.BpPrefsKeeper;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.timchat.TIMHelper;

@RunWith(RobolectricTestRunner.class)
public class SetNotificationTest {
	private final SettingsFixture f = new SettingsFixture();

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** What the next start of the app reads back. */
	private UserInfo stored() {
		UserInfo user = new UserInfo(f.app, f.mum.phone);
		BpPrefsKeeper.read(f.app, user);
		return user;
	}

	@Test
	public void switchesShowAndStoreTheChoices() throws Exception {
		f.logIn(f.own);
		SetNotification scene = Robolectric.buildActivity(SetNotification.class).setup().get();
		CompoundButton receive = (CompoundButton) scene.findViewById(R.id.set_receive_notification);
		CompoundButton sound = (CompoundButton) scene.findViewById(R.id.set_sound);
		CompoundButton vibrate = (CompoundButton) scene.findViewById(R.id.set_vibrate);
		assertTrue(receive.isChecked() && sound.isChecked() && !vibrate.isChecked());

		sound.performClick();
		assertFalse(stored().isMsgTipAudio());
		assertFalse(TIMHelper.getInstance().getModel().getSettingMsgSound());

		vibrate.performClick();
		assertTrue(stored().isMsgTipVibrator());

		receive.performClick();
		assertFalse(stored().isMsgTip());
	}
}
