/*
 * Tests for the list of followed babies. The SettingsFixture field, made anew for each test, has
 * mum follow her own baby and dad's baby; each test logs in with one of them as current, opens the
 * list, and then taps a row or swipes it to unfollow. Results are checked in the server store, the
 * UserInfo singleton, CommandManagerV2, the toasts and the rows' current marker. The stub server
 * is stopped after each test.
 */
package cn.dorvemex.android.babyplan.ui.settings;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.command.CommandManagerV2;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class RegardListSceneTest {
	/**
	 * A field initializer, so JUnit's new instance per test starts a fresh server and user set
	 * every time.
	 */
	private final SettingsFixture f = new SettingsFixture();

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	private ListView openList() {
		RegardListScene scene = Robolectric.buildActivity(RegardListScene.class).setup().get();
		// Idling the main looper runs work posted while the screen started, so the rows can be
		// read when this returns.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) scene.findViewById(R.id.list);
	}

	/**
	 * Rows are found by matching each item's BabyInfo id against the store id as a string, so no
	 * row order is assumed; a missing baby fails the test with its nickname.
	 */
	private static int rowOf(ListView list, Store.User baby) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((BabyInfo) list.getItemAtPosition(i)).getId().equals(String.valueOf(baby.id))) {
				return i;
			}
		}
		throw new AssertionError("no row for " + baby.nickname);
	}

	/**
	 * One MotionEvent stamped with the current uptime for both down and event time is dispatched
	 * to the list and then recycled.
	 */
	private static void touch(ListView list, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** Drags the row from its right side to the left, as a finger does. */
	private static void swipeLeft(ListView list, int position) {
		// Subtracting the first visible position turns the adapter position into a child index.
		// The drag starts at the row's vertical middle, 10 px from its right edge; ten moves of 40
		// px each end 400 px left, where the finger lifts. For a 480 px wide row: down at 470,
		// moves to 430 through 70, up at 70.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 10;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		for (int step = 1; step <= 10; step++) {
			touch(list, MotionEvent.ACTION_MOVE, x - step * 40, y);
		}
		touch(list, MotionEvent.ACTION_UP, x - 400, y);
	}

	@Test
	public void tappingAnotherBabySwitchesToIt() throws Exception {
		f.logIn(f.own);
		boolean[] changed = {false};
		// The receiver is registered before the list opens, so a switch broadcast cannot be
		// missed; the flag it sets is what the test waits on.
		LocalBroadcastManager.getInstance(f.app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				changed[0] = true;
			}
		}, new IntentFilter("action_regard_changed"));
		ListView list = openList();
		int position = rowOf(list, f.other);

		// The position is passed as both the item position and its id.
		list.performItemClick(list.getChildAt(position), position, position);
		waitFor(() -> changed[0]);

		// The switch must reach the server's current baby, the local UserInfo and the command
		// manager's baby chat id.
		assertEquals(f.other.id, f.store.userById(f.mum.id).currentBabyId);
		assertEquals(String.valueOf(f.other.id), UserInfo.getUserInfo(f.app).getRegardBaby().getId());
		assertEquals(f.other.chatId, CommandManagerV2.getInstance(f.app).getBabyId());
		assertEquals(f.app.getString(R.string.change_regard_suc), ShadowToast.getTextOfLatestToast());
		// The looper is idled so the list redraws before its current marker is read.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(rowOf(list, f.other));
		assertEquals(View.VISIBLE, row.findViewById(R.id.regard_now).getVisibility());
		// The previously current baby's marker must be INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, list.getChildAt(rowOf(list, f.own)).findViewById(R.id.regard_now).getVisibility());
	}

	/** The current baby unfollowed: the remaining one becomes current. */
	@Test
	public void swipingARowOpensUnfollowAndTheNextBabyBecomesCurrent() throws Exception {
		// Starting with dad's baby as current, so unfollowing it forces the current baby to move
		// to mum's own.
		f.logIn(f.other);
		ListView list = openList();
		int position = rowOf(list, f.other);
		View row = list.getChildAt(position);
		TextView unfollow = findText((ViewGroup) row, "取消关注");
		// Before the swipe the row is not scrolled; after it, it must be scrolled by exactly the
		// width of the unfollow button.
		assertEquals(0, row.getScrollX());

		swipeLeft(list, position);
		assertTrue(row.getScrollX() > 0);
		assertEquals(unfollow.getWidth(), row.getScrollX());
		unfollow.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm_btn).performClick();
		UserInfo user = UserInfo.getUserInfo(f.app);
		// Waits until the local current baby is mum's own before checking the store and the row
		// count.
		waitFor(() -> user.getRegardBaby() != null && user.getRegardBaby().getId().equals(String.valueOf(f.own.id)));

		assertFalse(f.store.follows(f.mum.id, f.other.id));
		assertEquals(1, list.getCount());
		assertEquals(f.own.id, f.store.userById(f.mum.id).currentBabyId);
	}

	@Test
	public void ownBabyCannotBeUnfollowed() throws Exception {
		// Unfollowing mum's own baby must fail: the failure toast is shown, the follow stays in
		// the store and both rows remain.
		f.logIn(f.own);
		ListView list = openList();
		int position = rowOf(list, f.own);

		swipeLeft(list, position);
		findText((ViewGroup) list.getChildAt(position), "取消关注").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(f.app.getString(R.string.cancel_regard_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(f.store.follows(f.mum.id, f.own.id));
		assertEquals(2, list.getCount());
	}

	/**
	 * A depth-first search of the view tree for a TextView whose text equals text exactly; returns
	 * null when none matches.
	 */
	private static TextView findText(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
				return (TextView) child;
			}
			if (child instanceof ViewGroup) {
				TextView found = findText((ViewGroup) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
