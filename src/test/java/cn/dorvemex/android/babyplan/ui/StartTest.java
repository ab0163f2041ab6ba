package cn.dorvemex.android.babyplan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void animationsEndThenLoginOpens() throws Exception {
		ActivityController<Start> controller = Robolectric.buildActivity(Start.class).setup();
		Start start = controller.get();
		for (int i = 0; i < 50 && !start.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertTrue(start.isFinishing());
		Intent next = shadowOf(start).getNextStartedActivity();
		assertNotNull(next);
		assertEquals("cn.dorvemex.android.babyplan.ui.Login", next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("enterWay", -1));
	}
}
