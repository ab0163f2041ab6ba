/*
 * Robolectric tests of the baby's show feed against the stub server. ShowFixture stores messages,
 * opens the feed and exposes its host. The static helpers feed and row reach the adapter and a
 * rendered row. The tests cover paging and the load-more footer, opening a picture, and
 * pull-to-refresh by synthetic touch events. They also cover long-press deletion, downloading and
 * playing a sound, the day header on a recycled row, pictures whose resource has no size, and that
 * a removed fragment no longer reacts to broadcasts. The server is stopped after each test.
 */
package cn.dorvemex.android.babyplan.ui.fragmnet;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static cn.dorvemex.android.babyplan.ui.show.ShowFixture.feed;
import static cn.dorvemex.android.babyplan.ui.show.ShowFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.ui.show.ShowFixture;
import server.Store;

/** Tab 1: the baby's show feed against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ShowSceneFragmentTest {

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/**
	 * The caption of a feed row lives in txt_id; the tests identify rows by it.
	 */
	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.txt_id)).getText().toString();
	}

	@Test
	public void feedShowsNewestFirstLoadsMoreOpensAPictureAndRefreshes() throws Exception {
		ShowFixture f = new ShowFixture();
		String pic = f.png("show/feed.png");
		Store.Message first = null;
		// Twelve messages against a first page of 10 leave two for the next page.
		for (int i = 0; i < 12; i++) {
			Store.Message m = f.message(2, 1, 3, "图片" + i, pic, 7);
			// For i = 0 this is 12 minutes back and for i = 11 one minute back, so 图片11 is newest
			// and appears first.
			m.created -= 60 * (12 - i); // a minute apart: more pages hold what is older than the last row
			// Keeps the message from i = 0, the oldest one, which ends up in the last row after
			// paging.
			first = first == null ? m : first;
		}
		ListView list = f.openFeed();
		assertEquals(10, feed(list).getCount());
		assertEquals("图片11", text(row(list, 0)));

		// Adapter position 11 is the load-more footer after the first page; clicking it asks for
		// the older messages.
		View footer = list.getAdapter().getView(11, null, list);
		footer.performClick();
		waitFor(() -> feed(list).getCount() == 12);
		// The oldest message, 图片0, lands in the last of the 12 rows.
		assertEquals("图片0", text(row(list, 11)));

		row(list, 11).findViewById(R.id.item_click).performClick();
		Intent detail = shadowOf(f.host).getNextStartedActivity();
		assertEquals("cn.dorvemex.android.babyplan.ui.show.PicDetail", detail.getComponent().getClassName());
		assertEquals(pic, detail.getStringExtra("picUrl"));
		// rId carries the message id of the tapped row, aId the 7 passed when the message was
		// made, and uId the baby.
		assertEquals(first.id, detail.getIntExtra("rId", 0));
		assertEquals(7, detail.getIntExtra("aId", 0));
		assertEquals(f.baby.id, detail.getIntExtra("uId", 0));

		// pulled down at the top and let go: page 1 again, with what came since
		f.message(2, 1, 3, "新图片", pic, 7);
		// The list must sit at its top for a downward drag to count as a pull-down.
		list.setSelection(0);
		long t = SystemClock.uptimeMillis();
		// A drag straight down at x = 50 from y = 10 through 200 to 400, released at 400: a
		// 390-pixel pull. Every event reuses t as both down time and event time.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		// A refresh reloads page 1, so there are 10 rows again out of 13 messages, now headed by
		// the newest one.
		waitFor(() -> feed(list).getCount() == 10 && "新图片".equals(text(row(list, 0))));
	}

	@Test
	public void longPressDeletesTheMessageOnTheServer() throws Exception {
		ShowFixture f = new ShowFixture();
		String pic = f.png("show/del.png");
		f.message(2, 1, 3, "留下", pic, 0);
		// Made last, so it is newest and sits in row 0, the row the long press hits.
		f.message(2, 1, 3, "删掉", pic, 0);
		ListView list = f.openFeed();

		row(list, 0).findViewById(R.id.item_click).performLongClick();
		// The long press opens a menu dialog; its delete item then opens a second confirm dialog,
		// which is fetched only after this click.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_id).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_alert_confirm_btn).performClick();

		waitFor(() -> feed(list).getCount() == 1);
		assertEquals("留下", text(row(list, 0)));
		// The server now keeps only the message that was not deleted.
		assertEquals(1, f.left(2).size());
		assertEquals("留下", f.left(2).get(0).content);
	}

	@Test
	public void hornPlaysTheDownloadedSoundInPlace() throws Exception {
		ShowFixture f = new ShowFixture();
		// The four bytes let the test check that the whole file reached the cache.
		String url = f.store.putFile("show/hello.amr", new byte[] { 1, 2, 3, 4 });
		f.message(2, 1, 2, "唱歌", url, 0);
		// Every source reports a 3000 ms duration and no preparation delay, so the shadow player
		// can prepare the downloaded file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ListView list = f.openFeed();
		// Rendering the row is what starts the sound download.
		row(list, 0);
		// Waits until the cached file holds all 4 bytes and the item's download state is 1010;
		// only then is the horn expected to play.
		waitFor(() -> new File(PathUtils.getCacheCommonPath(), "hello.amr").length() == 4
				&& feed(list).getShowList().get(0).getSoundDownState() == 1010);

		row(list, 0).findViewById(R.id.horn_click).performClick();
		// Playing is recorded both on the item (1) and on the horn checkbox.
		assertEquals(1, feed(list).getShowList().get(0).getIsHornPlaying());
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.horn_click)).isChecked());
	}

	@Test
	public void theTopRowShowsItsDayEvenInARecycledRow() throws Exception {
		ShowFixture f = new ShowFixture();
		String pic = f.png("show/day.png");
		f.message(2, 1, 3, "早上", pic, 0);
		f.message(2, 1, 3, "中午", pic, 0);
		ListView list = f.openFeed();
		View second = row(list, 1);
		// Both messages fall on the same day, so the second row hides its day header.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.show_day_layout).getVisibility());
		// scrolled back to the top, the list hands the second row's view to the first
		View top = list.getAdapter().getView(1, second, list);
		assertEquals(View.VISIBLE, top.findViewById(R.id.show_day_layout).getVisibility());
	}

	@Test
	public void picturesWithoutASizeShowAndOpen() throws Exception {
		ShowFixture f = new ShowFixture();
		// The resource carries only a url, no width or height.
		String resource = "{\"url\":\"" + f.png("show/nosize.png") + "\"}";
		f.store.addMessage(f.baby.id, 2, 4, 0, "", "活动来啦", resource, null, 0);
		f.store.addMessage(f.baby.id, 2, 1, 3, "", "图片", resource, null, 0);
		ListView list = f.openFeed();
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.thumb_id).getVisibility());

		row(list, 0).findViewById(R.id.item_click).performClick();
		Intent detail = shadowOf(f.host).getNextStartedActivity();
		assertEquals("cn.dorvemex.android.babyplan.ui.show.PicDetail", detail.getComponent().getClassName());
		// A default of -1 shows the extra was actually put, with 0 when no size is known.
		assertEquals(0, detail.getIntExtra("thumbHeight", -1));
	}

	@Test
	public void aTabShownAgainThenClosedNoLongerRefreshesWhenTheBabyChanges() throws Exception {
		ShowFixture f = new ShowFixture();
		f.message(2, 1, 3, "图片", f.png("show/again.png"), 0);
		f.openFeed();
		FragmentManager fm = f.host.getSupportFragmentManager();
		// The feed is the only fragment the fixture adds.
		ShowSceneFragment feed = (ShowSceneFragment) fm.getFragments().get(0);
		AtomicInteger refreshed = new AtomicInteger();
		// Counts successful pull-down refreshes; the other callbacks are ignored.
		feed.setFragmentCallback(new ShowSceneFragment.FragmentCallback() {
			public void pullDownSuc() {
				refreshed.incrementAndGet();
			}

			public void pullUpSuc() {
			}

			public void Error(String error) {
			}
		});
		// the main screen's pager drops the view of a tab two pages away and builds it again on return
		fm.beginTransaction().detach(feed).commitNow();
		fm.beginTransaction().attach(feed).commitNow();
		waitFor(() -> refreshed.get() == 1);
		// After removal the fragment must no longer react to broadcasts.
		fm.beginTransaction().remove(feed).commitNow();

		// The regard-changed broadcast would make a live feed refresh.
		LocalBroadcastManager.getInstance(f.host).sendBroadcast(new Intent("action_regard_changed"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Idling, sleeping for background work, then idling again gives any refresh time to report
		// back; the count must stay at 1.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, refreshed.get());
	}
}
