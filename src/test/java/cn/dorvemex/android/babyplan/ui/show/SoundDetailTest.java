/*
 * Tests the sound detail screen opened from the feed. One test walks the whole job: download,
 * play, save, ringtone, share and delete. The other two use openSound, which puts the sound in the
 * phone's cache first: one drags the seek bar and leaves the screen, the other makes the cached
 * file fail to play. ShadowMediaPlayer is told that every source lasts 3000 ms, which is why the
 * screen's total time reads 00:03. Media answers the ringtone step's media store queries.
 */
package cn.dorvemex.android.babyplan.ui.show;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static cn.dorvemex.android.babyplan.ui.show.ShowFixture.feed;
import static cn.dorvemex.android.babyplan.ui.show.ShowFixture.menu;
import static cn.dorvemex.android.babyplan.ui.show.ShowFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.Util.PathUtils;

/** A sound opened from the feed: download, play, save, ringtone, share, delete. */
@RunWith(RobolectricTestRunner.class)
public class SoundDetailTest {
	/** The phone's media store, holding the sound the list had scanned in as row 42. */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers every query with one row whose _id is 42, whatever the URI or selection; that id
		 * is what the ringtone URI ends with.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			c.addRow(new Object[] { 42 });
			return c;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		/**
		 * Reports one row updated for any update.
		 */
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 1;
		}
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void soundDownloadsPlaysSavesSharesAndDeletes() throws Exception {
		ShowFixture f = new ShowFixture();
		String url = f.store.putFile("show/song.amr", new byte[] { 9, 8, 7 });
		f.message(2, 1, 2, "唱首歌", url, 6);
		// MediaInfo(3000, 0) is a 3000 ms duration with no preparation delay, so 3000 ms shows as
		// 00:03.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ListView list = f.openFeed();
		// row(list, 0) is adapter position 1, past the header; the click's intent is then built
		// into the detail.
		row(list, 0).findViewById(R.id.item_click).performClick();
		Intent intent = shadowOf(f.host).getNextStartedActivity();
		SoundDetail detail = Robolectric.buildActivity(SoundDetail.class, intent).setup().get();
		// ready to play once downloaded (by the list's row or by the detail itself)
		waitFor(() -> "00:03".equals(((TextView) detail.findViewById(R.id.time_sum)).getText().toString()));

		CheckBox play = detail.findViewById(R.id.horn_play);
		// Each click toggles playback, so two clicks must leave the box unchecked again.
		play.performClick();
		assertTrue(play.isChecked());
		play.performClick();
		assertTrue(!play.isChecked());

		menu(detail, R.id.save_id);
		assertEquals("声音已保存到手机", ShadowToast.getTextOfLatestToast());
		// 3 is the length of the served bytes {9, 8, 7}.
		assertEquals(3, new File(PathUtils.getDownLoadPath(), "song.amr").length());

		// Registers Media under the "media" authority, the one MediaStore URIs use, so the
		// ringtone step's queries reach it.
		Robolectric.setupContentProvider(Media.class, "media");
		menu(detail, R.id.ringtone_id);
		assertEquals("已设为手机铃声", ShadowToast.getTextOfLatestToast());
		// The default ringtone is expected to point at Media's row 42.
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(detail, RingtoneManager.TYPE_RINGTONE).toString().endsWith("/42"));

		menu(detail, R.id.share_id);
		Intent share = shadowOf(detail).getNextStartedActivity();
		// id=6 comes from the message's target id 6.
		assertTrue(share.getStringExtra("webUrl").endsWith("?id=6&uid=" + f.baby.id));

		menu(detail, R.id.delete_id);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm_btn).performClick();
		assertTrue(detail.isFinishing());
		waitFor(() -> feed(list).getCount() == 0);
		assertEquals(0, f.left(2).size());
	}

	/** The detail of the feed's only row, a sound served as name and already in the phone's cache. */
	private static ActivityController<SoundDetail> openSound(ShowFixture f, String name) throws Exception {
		byte[] sound = { 9, 8, 7 };
		// Writing the same bytes into the cache under the same name lets the detail find the sound
		// already there.
		java.nio.file.Files.write(new File(PathUtils.getCacheCommonPath(), name).toPath(), sound);
		f.message(2, 1, 2, "唱首歌", f.store.putFile("show/" + name, sound), 6);
		ListView list = f.openFeed();
		row(list, 0).findViewById(R.id.item_click).performClick();
		// The controller is returned after setup so a test can drive the rest of the lifecycle
		// itself.
		return Robolectric.buildActivity(SoundDetail.class, shadowOf(f.host).getNextStartedActivity()).setup();
	}

	@Test
	public void playAfterADragPausesAndLeavingReleasesThePlayer() throws Exception {
		ShowFixture f = new ShowFixture();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Records every MediaPlayer created, so the newest one can be taken as the screen's
		// player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<SoundDetail> screen = openSound(f, "drag.amr");
		SoundDetail detail = screen.get();
		waitFor(() -> "00:03".equals(((TextView) detail.findViewById(R.id.time_sum)).getText().toString()));

		View bar = detail.findViewById(R.id.sound_seekbar);
		// All three events share the down time t; x moves from 5 to half the bar's width, and y
		// stays at half its height.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 5 }, { MotionEvent.ACTION_MOVE, bar.getWidth() / 2 },
				{ MotionEvent.ACTION_UP, bar.getWidth() / 2 } }) {
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], bar.getHeight() / 2, 0));
		}
		CheckBox play = detail.findViewById(R.id.horn_play);
		MediaPlayer player = players.get(players.size() - 1);
		// A drag that ends on the bar is expected to leave the sound playing, with the box checked
		// to match.
		assertTrue(play.isChecked() && player.isPlaying());
		play.performClick();
		assertFalse(play.isChecked() || player.isPlaying());

		// Walking the lifecycle to destroy must release the player, which ShadowMediaPlayer shows
		// as the END state.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void aDownloadThatDoesNotPlayIsReportedAndFetchedAgain() throws Exception {
		ShowFixture f = new ShowFixture();
		String cached = new File(PathUtils.getCacheCommonPath(), "broken.amr").getAbsolutePath();
		// Any data source set to the cached path throws this IOException, so the cached file
		// counts as broken.
		ShadowMediaPlayer.addException(DataSource.toDataSource(cached), new IOException("truncated"));
		SoundDetail detail = openSound(f, "broken.amr").get();
		waitFor(() -> "声音下载失败".equals(ShadowToast.getTextOfLatestToast()));

		CheckBox play = detail.findViewById(R.id.horn_play);
		// A click on a sound that failed leaves the box unchecked; the next click gives the
		// waiting toast and then a new failure toast.
		play.performClick();
		assertFalse(play.isChecked());
		play.performClick();
		assertEquals("声音正在下载，请稍候", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "声音下载失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
