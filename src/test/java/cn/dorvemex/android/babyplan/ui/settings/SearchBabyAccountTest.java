/*
 * Tests for the search-baby screen, opened from the add button of the followed-babies list.
 * stranger is a baby of dad that mum does not follow. A typed account number and a QR result
 * marked as coming from a picture both lead to the baby's profile screen, while a QR result from
 * the camera follows the baby at once. The scan screen itself is not run: the test answers its
 * request directly.
 */
package cn.dorvemex.android.babyplan.ui.settings;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.UIHelper;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class SearchBabyAccountTest {
	private final SettingsFixture f = new SettingsFixture();
	/** A baby mum does not follow yet. */
	private final Store.User stranger = f.store.createBaby(f.dad.id, "小宝", "pw", "");

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** Opened as the followed-babies list's add button opens it. */
	private SearchBabyAccount open() throws Exception {
		// Logs in with mum's own baby current, taps the list's add button and builds the search
		// screen from the intent that tap started.
		f.logIn(f.own);
		RegardListScene list = Robolectric.buildActivity(RegardListScene.class).setup().get();
		list.findViewById(R.id.regard_list_add_btn).performClick();
		return Robolectric.buildActivity(SearchBabyAccount.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** The profile screen the search opens (the QR screen it opened before is passed over). */
	private static Intent profileOpenedBy(Activity screen) {
		// The one-element array lets the lambda keep the intent; every poll pops the next started
		// activity and drops any that is not UserInfoScene, such as the QR screen.
		Intent[] next = {null};
		waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().endsWith(".UserInfoScene"));
		return next[0];
	}

	@Test
	public void searchByAccountOpensTheBabysProfile() throws Exception {
		SearchBabyAccount search = open();
		((EditText) search.findViewById(R.id.account_id)).setText(String.valueOf(stranger.id));
		search.findViewById(R.id.search_id).performClick();

		Intent profile = profileOpenedBy(search);
		assertEquals("cn.dorvemex.android.babyplan.ui.UserInfoScene", profile.getComponent().getClassName());
		// The profile must open in mode 1, and its userInfo extra is JSON carrying the baby's id.
		assertEquals(1, profile.getIntExtra("mode", 0));
		assertEquals(stranger.id, new JSONObject(profile.getStringExtra("userInfo")).getInt("id"));
	}

	@Test
	public void scannedCardPictureLooksTheBabyUp() throws Exception {
		SearchBabyAccount search = open();
		search.findViewById(R.id.show_scan_tdc).performClick();
		// The scan screen must be started for a result; the test checks its class and then replies
		// itself.
		ShadowActivity.IntentForResult scan = shadowOf(search).getNextStartedActivityForResult();
		assertEquals(TdcScanScene.class.getName(), scan.intent.getComponent().getClassName());

		// The reply is the tdc_url string followed by the baby id, with isPic true; receiveResult
		// delivers it to the screen as if the scanner had answered.
		Intent answer = new Intent().putExtra("result", search.getString(R.string.tdc_url) + stranger.id).putExtra("isPic", true);
		shadowOf(search).receiveResult(scan.intent, Activity.RESULT_OK, answer);

		assertEquals(stranger.id, new JSONObject(profileOpenedBy(search).getStringExtra("userInfo")).getInt("id"));
	}

	/** A camera scanner answers isPic false: the baby is followed at once. */
	@Test
	public void scannedCardFromACameraFollowsTheBaby() throws Exception {
		SearchBabyAccount search = open();
		search.findViewById(R.id.show_scan_tdc).performClick();
		Intent answer = new Intent().putExtra("result", search.getString(R.string.tdc_url) + stranger.id).putExtra("isPic", false);
		// Same reply as the picture test but with isPic false.
		shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);

		// Waits until the local UserInfo lists stranger among the followed babies, then checks the
		// server follow and the toast.
		waitFor(() -> UserInfo.getUserInfo(f.app).containRegardId(String.valueOf(stranger.id)));
		assertTrue(f.store.follows(f.mum.id, stranger.id));
		assertEquals("关注宝宝成功", ShadowToast.getTextOfLatestToast());
	}
}
