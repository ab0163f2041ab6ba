/*
 * Checks that two UIHelper calls open ShowWebScene with the right title and page. Each test starts
 * the call from a plain Activity, builds the scene from the intent it started, and compares the
 * WebView's last loaded URL with a string resource.
 */
package cn.dorvemex.android.babyplan.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.common.UIHelper;

@RunWith(RobolectricTestRunner.class)
public class ShowWebSceneTest {
	/**
	 * A new caller for each test instance.
	 */
	private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

	private ShowWebScene opened() {
		// Pops the intent the UIHelper call just started, so each test sees only its own.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		return Robolectric.buildActivity(ShowWebScene.class, intent).setup().get();
	}

	private static String loaded(ShowWebScene scene) {
		return shadowOf((WebView) scene.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	@Test
	public void helpOpensTheHelpPage() {
		UIHelper.showHelpScene(caller);
		ShowWebScene scene = opened();
		assertEquals("帮助", scene.getSupportActionBar().getTitle().toString());
		assertEquals(caller.getString(R.string.help_url), loaded(scene));
	}

	@Test
	public void activitySceneOpensTheActivityPage() {
		UIHelper.showShowWebScene(caller);
		ShowWebScene scene = opened();
		assertEquals("精彩活动", scene.getSupportActionBar().getTitle().toString());
		assertEquals(caller.getString(R.string.activity_url), loaded(scene));
	}
}
