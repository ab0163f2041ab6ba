/*
 * Tests for the contest screens opened from feed rows through ShowFixture. Each test creates a
 * contest in the store, posts one feed message pointing at it, opens the feed, taps its only row
 * and builds the screen that tap started. Message type 4 must open ActionStartScene and type 2
 * ActionAwardScene. The checks cover texts, pictures, the sound horn, the ranking, the picture
 * pager and the share intent.
 */
package cn.dorvemex.android.babyplan.ui.show;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static cn.dorvemex.android.babyplan.ui.show.ShowFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.platformshare.PlatformConstants;
import server.Store;

/** A contest (detail, poster, sound, share) and its awards, opened from their rows in the feed. */
@RunWith(RobolectricTestRunner.class)
public class ActionScenesTest {

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Contest a, with a poster and an award picture, on the server. */
	private static Store.Activity contest(ShowFixture f, Store.Activity a) throws Exception {
		// Fills name, poster and an award picture equal to the poster, then stores the contest.
		a.name = "画春天";
		a.posterUrl = f.png("act/poster.png");
		a.awardImageUrl = a.posterUrl;
		return f.store.createActivity(a);
	}

	/** Opens the feed's only row, an activity message of msgType about contest a. */
	private static <T extends Activity> T open(ShowFixture f, int msgType, Class<T> screen, Store.Activity a) throws Exception {
		// The message points at the poster when there is one, otherwise at the contest picture.
		f.message(2, msgType, 0, "活动来啦", a.posterUrl != null ? a.posterUrl : a.imageUrl, a.id);
		ListView list = f.openFeed();
		row(list, 0).findViewById(R.id.itemclick_id).performClick();
		// The host started the screen; its class is checked before the screen is built from the
		// same intent.
		Intent intent = shadowOf(f.host).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent share(Activity screen) {
		// Invokes the share menu item and returns the intent it started.
		ShowFixture.menu(screen, R.id.share_id);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void contestShowsItsDetailAndShares() throws Exception {
		ShowFixture f = new ShowFixture();
		Store.Activity a = new Store.Activity();
		a.description = "画一幅春天的画";
		a.startTime = 1472300000L;
		a.endTime = 1472399999L;
		a.audioUrl = f.store.putFile("act/hi.amr", new byte[] { 5, 6 });
		// Any media source reports as 2000 ms long, so the contest sound can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ActionStartScene scene = open(f, 4, ActionStartScene.class, contest(f, a));
		// The poster appears after loading, so the test waits for it before reading texts.
		waitFor(() -> scene.findViewById(R.id.poster_pic).getVisibility() == View.VISIBLE);
		assertEquals("画春天", text(scene, R.id.action_name));
		assertEquals("画一幅春天的画", text(scene, R.id.action_content));
		// The expected time line is built with the same StringUtils.getActionTime formatting as
		// the screen.
		assertEquals("活动时间：" + StringUtils.getActionTime(a.startTime) + "至" + StringUtils.getActionTime(a.endTime),
				text(scene, R.id.action_time));
		assertEquals(View.GONE, scene.findViewById(R.id.load_layout).getVisibility());
		View horn = scene.findViewById(R.id.horn);
		// The horn is enabled only later, so the test waits before tapping it; the static hornAnim
		// must then run.
		waitFor(horn::isEnabled);
		horn.performClick();
		assertTrue(ActionStartScene.hornAnim.isRunning());

		Intent share = share(scene);
		// The shared link must end with the activity page for this contest's id.
		assertTrue(share.getStringExtra("webUrl").endsWith("/web/activity.html?id=" + a.id));
		assertEquals(PlatformConstants.getActionStartDescribe("画春天"), share.getStringExtra("describe"));
	}

	@Test
	public void awardShowsTheRankingAndSharesTheBabysRank() throws Exception {
		ShowFixture f = new ShowFixture();
		Store.User other = f.store.createBaby(f.store.createUser("13800000002", "pw2", "爸爸", "").id, "乐乐", "pw", "");
		Store.Activity a = new Store.Activity();
		a.awardWay = "到幼儿园领取";
		contest(f, a);
		// Dad's baby has 50 votes and mum's 30, so mum's baby is second: child index 1 of the
		// ranking, and rank 2 in the share text.
		f.store.addVotes(a.id, other.id, 50);
		f.store.addVotes(a.id, f.baby.id, 30);
		ActionAwardScene scene = open(f, 2, ActionAwardScene.class, a);
		waitFor(() -> scene.findViewById(R.id.pic).getVisibility() == View.VISIBLE);
		assertEquals("活动来啦", text(scene, R.id.summary));
		assertEquals("领奖方式：到幼儿园领取", text(scene, R.id.get_award_way));
		ViewGroup ranks = scene.findViewById(R.id.rank_list);
		assertEquals(2, ranks.getChildCount());
		// The rank name shows the nickname followed by the baby's phone in brackets.
		assertEquals("豆豆(" + f.baby.phone + ")", ((TextView) ranks.getChildAt(1).findViewById(R.id.rank_name)).getText().toString());
		assertEquals("30", ((TextView) ranks.getChildAt(1).findViewById(R.id.praise_count)).getText().toString());

		assertEquals(PlatformConstants.getActionAwardDescribe("画春天", 2), share(scene).getStringExtra("describe"));
	}

	@Test
	public void contestWithoutAPosterOpensItsPicture() throws Exception {
		ShowFixture f = new ShowFixture();
		Store.Activity a = new Store.Activity();
		// Only a picture and no poster, so the message carries the picture URL and the poster
		// layout must be hidden.
		a.imageUrl = f.png("act/pic.png");
		ActionStartScene scene = open(f, 4, ActionStartScene.class, f.store.createActivity(a));
		waitFor(() -> scene.findViewById(R.id.action_pic).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, scene.findViewById(R.id.posterlayout_id).getVisibility());

		// Tapping the contest picture opens the pager with a one-item list of that picture at
		// position 0.
		scene.findViewById(R.id.actionlayout_id).performClick();
		Intent pager = shadowOf(scene).getNextStartedActivity();
		assertEquals(java.util.Collections.singletonList(a.imageUrl), pager.getStringArrayListExtra("imagesUrl"));
		assertEquals(0, pager.getIntExtra("imagesPosition", -1));
	}
}
