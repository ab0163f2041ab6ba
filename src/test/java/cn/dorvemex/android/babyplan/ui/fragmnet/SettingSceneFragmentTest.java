/*
 * Robolectric tests that drive the settings fragment inside a MainActivity. Each test logs in
 * through the shared SettingsFixture, adds the fragment to the content frame and drains the main
 * looper. Then it taps rows and checks the activity started, the toast shown, or what was deleted
 * from disk or the IM stub. The helpers build on each other: open logs in and then calls show; tap
 * and confirm both rely on host, which only show sets. tearDown stops the test server after every
 * test.
 */
package cn.dorvemex.android.babyplan.ui.fragmnet;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.TIMConversationType;
import com.tencent.imstub.ImServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.ui.Login;
import cn.dorvemex.android.babyplan.ui.MainActivity;
import cn.dorvemex.android.babyplan.ui.UserInfoScene;
import cn.dorvemex.android.babyplan.ui.settings.ModifyPsw;
import cn.dorvemex.android.babyplan.ui.settings.RegardListScene;
import cn.dorvemex.android.babyplan.ui.settings.SetNotification;
import cn.dorvemex.android.babyplan.ui.settings.SettingsFixture;
import cn.dorvemex.android.babyplan.ui.settings.ShowWebScene;

/** The other version's settings tab, hosted by the main screen of that version (nothing opens it). */
@RunWith(RobolectricTestRunner.class)
public class SettingSceneFragmentTest {
	/**
	 * JUnit builds a new test instance for each test method, so every test starts with its own
	 * fixture.
	 */
	private final SettingsFixture f = new SettingsFixture();
	/**
	 * Set by show(); tap reads started activities from it, so show must run before any tap.
	 */
	private MainActivity host;

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/**
	 * Tests that need IM setup between logging in and building the screen call logIn and show
	 * themselves instead.
	 */
	private View open() throws Exception {
		f.logIn(f.own);
		return show();
	}

	private View show() {
		host = Robolectric.buildActivity(MainActivity.class).setup().get();
		// commitNow attaches the fragment synchronously, so its views exist before the looper is
		// drained.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingSceneFragment()).commitNow();
		// Drains work the fragment posted while starting, so its texts and check states are filled
		// in before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		// The content frame holds both the activity's views and the fragment's, so row ids resolve
		// from it.
		return host.findViewById(android.R.id.content);
	}

	private void confirm(View v, int row) {
		// Each row is an included layout whose clickable part is setting_clickitem, hence the
		// two-step lookup.
		v.findViewById(row).findViewById(R.id.setting_clickitem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.warn_confirm).performClick();
	}

	private Class<?> tap(View v, int row) {
		v.findViewById(row).findViewById(R.id.setting_clickitem).performClick();
		// getNextStartedActivity consumes the intent, so successive taps each see only their own;
		// if nothing was started this throws instead of returning a class.
		return classOf(shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	private static Class<?> classOf(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A class that cannot be loaded becomes a test failure rather than a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void showsTheUserAndRowsOpenTheirScreens() throws Exception {
		// Written before the fragment is built, so it reads "1" and shows the box checked.
		f.app.getSharedPreferences("babyplan_config", Context.MODE_PRIVATE).edit().putString("forbidReport", "1").commit();
		View v = open();
		assertEquals("妈妈", ((TextView) v.findViewById(R.id.setting_nickname)).getText().toString());
		assertEquals("13800000001", ((TextView) v.findViewById(R.id.setting_account)).getText().toString());
		assertTrue(((CheckBox) v.findViewById(R.id.set_forbid_report)).isChecked());

		// Set to true first so the later assertion proves that tapping the user row clears it.
		host.isBackForHome = true;
		assertEquals(UserInfoScene.class, tap(v, R.id.user_item));
		assertFalse(host.isBackForHome);
		assertEquals(RegardListScene.class, tap(v, R.id.regardbaby_item));
		assertEquals(ModifyPsw.class, tap(v, R.id.modify_psw_item));
		assertEquals(ShowWebScene.class, tap(v, R.id.help_item));
		assertEquals(SetNotification.class, tap(v, R.id.notification_item));
	}

	@Test
	public void logoutGoesBackToLogin() throws Exception {
		View v = open();
		v.findViewById(R.id.setting_logout).performClick();
		assertEquals(Login.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearCacheAsksThenEmptiesTheCache() throws Exception {
		File cached = new File(PathUtils.getCacheCommonPath(), "old.png");
		// createNewFile returns false for an existing file, so this also fails if a file is left
		// over from an earlier run.
		assertTrue(cached.createNewFile());
		View v = open();

		confirm(v, R.id.cleancache_item);
		// The clearing finishes asynchronously; waitFor polls until the success toast appears, and
		// only then is the file checked.
		waitFor(() -> host.getString(R.string.cleancache_suc).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
	}

	@Test
	public void clearChatAsksThenDeletesTheLocalHistory() throws Exception {
		// Clears the IM stub so only the message injected below is in mum's history.
		ImServer.reset();
		f.logIn(f.own);
		ImServer.login(f.mum.chatId, f.mum.userSig, null);
		// Gives mum one C2C message from dad, so there is local history to clear.
		ImServer.injectMessage(f.dad.chatId, f.mum.chatId, ImServer.text("晚饭吃什么？"));
		View v = show();

		confirm(v, R.id.cleanchat_item);
		waitFor(() -> host.getString(R.string.cleanchatrecord_suc).equals(ShadowToast.getTextOfLatestToast()));
		// The conversation is looked up by dad's chat id as the peer, where the injected message
		// landed.
		assertTrue(ImServer.messages(f.mum.chatId, TIMConversationType.C2C, f.dad.chatId).isEmpty());
	}
}
