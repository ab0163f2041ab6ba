/*
 * Tests the Start screen's update check and its move on to Login. Releases are published on the
 * test server. `startAfterCheck` holds the lifecycle after create until the BaseCheck worker is
 * done, and only then lets Start continue. The tests cover reaching Login when no server runs and
 * when the release is not newer. They also check that the redirect waits while an update dialog is
 * shown until it is declined by button or back. An exit at a forced update must leave no thread of
 * Start's nested classes running.
 */
package cn.dorvemex.android.babyplan.ui;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.dralatro.lee.AppUpdate.BaseCheck;
import com.dralatro.lee.AppUpdate.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import cn.dorvemex.android.babyplan.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static final String PKG = "cn.dorvemex.android.babyplan";

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	private static void assertOpensLogin(Start start) {
		// Start reaches Login only by finishing itself and starting Login with enterWay 0. The -1
		// default makes a missing extra fail the check.
		waitFor(start::isFinishing);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(PKG + ".ui.Login", next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("enterWay", -1));
	}

	/** Opens Start with the check's answer in before the animations end, as on a device. */
	private static Start startAfterCheck() {
		// Only create() runs first. The remaining lifecycle steps are called after the BaseCheck
		// worker is done, so the check's result is in before Start resumes.
		ActivityController<Start> controller = Robolectric.buildActivity(Start.class).create();
		TestSupport.waitForWorker(BaseCheck.class);
		return controller.start().postCreate(null).resume().visible().get();
	}

	@Test
	public void withoutServerAnimationsEndThenLoginOpens() {
		// No server is started, so the check cannot succeed, and Start still ends at Login.
		assertOpensLogin(Robolectric.buildActivity(Start.class).setup().get());
	}

	@Test
	public void latestVersionLetsStartGoOn() {
		// Version code 162 brings no dialog while 163 does, so 162 is not newer than the installed
		// build. The non-forced flag is false.
		TestSupport.startServer().publishRelease(PKG, 162, "1.6.2", new byte[] {1}, null, false);
		assertOpensLogin(startAfterCheck());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void newerVersionShowsDialogAndHoldsRedirectUntilDeclined() {
		TestSupport.startServer().publishRelease(PKG, 163, "1.6.3", new byte[] {1, 2}, null, false);
		Start start = startAfterCheck();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("版本：1.6.3", ((TextView) dialog.findViewById(R.id.rb_app_update_version_name)).getText().toString());

		// Three seconds pass with the dialog up, yet Start neither finishes nor starts any screen.
		// The redirect waits on the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(start.isFinishing());
		assertNull(shadowOf(start).getNextStartedActivity());

		((Button) dialog.findViewById(R.id.rb_app_update_negative_btn)).performClick();
		assertOpensLogin(start);
	}

	@Test
	public void backOnTheUpdateDialogDeclinesItAndLoginOpens() {
		TestSupport.startServer().publishRelease(PKG, 163, "1.6.3", new byte[] {1, 2}, null, false);
		Start start = startAfterCheck();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Back on the update dialog counts as declining it, and Start then goes on to Login.
		ShadowDialog.getLatestDialog().onBackPressed();
		assertOpensLogin(start);
	}

	/** Exiting at a forced update ends the screen, and its wait for the dialog ends with it. */
	@Test
	public void exitAtAForcedUpdateLeavesNoThreadBehind() {
		// The last argument marks this release as forced.
		TestSupport.startServer().publishRelease(PKG, 163, "1.6.3", new byte[] {1, 2}, null, true);
		Start start = startAfterCheck();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// On a forced update the negative button exits, and Start is finishing at once.
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_app_update_negative_btn).performClick();
		assertTrue(start.isFinishing());
		// Every live thread's stack is scanned for frames of classes named Start plus "$", meaning
		// its nested or anonymous classes. The test waits until no such frame remains.
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().startsWith(Start.class.getName() + "$"))));
	}
}
