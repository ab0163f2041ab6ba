package cn.dorvemex.android.babyplan.ui.order;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.imstub.ImServer;
import com.tencent.imstub.TabletStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.CurrentUserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.command.CommandManagerV2;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.event.EventBus;
import cn.dorvemex.android.babyplan.ui.LoginTest;
import cn.dorvemex.android.babyplan.ui.fragmnet.OrderSceneFragment;
import cn.dorvemex.android.babyplan.ui.settings.RegardListScene;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import server.Store;

/** Tab 2 (hosted as the main screen hosts it), the command screen with the tablet stand-in, and the grants screens. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/** The main screen's part: hosts the tab and opens the grants from its menu. */
	public static class Host extends AppCompatActivity implements OrderSceneFragment.OnFragmentInteractionListener {
		/**
		 * The frame needs an id for the fragment transaction; commitNow adds the tab synchronously
		 * so its grid is present right after setup.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout frame = new FrameLayout(this);
			frame.setId(R.id.gridlayout_order + 1);
			setContentView(frame);
			getSupportFragmentManager().beginTransaction().add(frame.getId(), new OrderSceneFragment()).commitNow();
		}

		/**
		 * The tab's menu calls this; UIHelper starts the grants screen, which openGrants then
		 * finds as the host's next started activity.
		 */
		@Override
		public void onClickOrderSenderManager() {
			UIHelper.showGrantsScene(this);
		}

		@Override
		public void onInvalidateOptionMenu() {
			// Lets the fragment have the host rebuild its options menu.
			supportInvalidateOptionsMenu();
		}
	}

	private Store store;
	private Store.User mum, baby;
	/**
	 * Every screen opened in a test, ended in tearDown.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// A fresh process: the manager singleton would keep an earlier test's stored commands for the same user id,
		// and its timer would go on counting them down onto the bus.
		Field manager = CommandManagerV2.class.getDeclaredField("instance");
		manager.setAccessible(true);
		if (manager.get(null) != null) {
			((CommandManagerV2) manager.get(null)).release();
			EventBus.getInstance().unregister(manager.get(null));
			manager.set(null, null);
		}
		store = TestSupport.startServer();
		ImServer.reset();
		// Clears the static cached profile so getUserInfo builds it afresh for this test's user.
		UserInfo.mUserInfo = null;
		mum = store.createUser("13800000001", "secret1", "妈妈", "");
		baby = store.createBaby(mum.id, "宝宝", "pw", "");
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
		// getInstance here returns the manager this test configured, or makes a new one, which is
		// then released.
		CommandManagerV2.getInstance(RuntimeEnvironment.getApplication()).release();
		TestSupport.stopServer();
	}

	private Store.User follower(String phone, String nickname) {
		Store.User u = store.createUser(phone, "secret", nickname, "");
		// Follows with the baby's follow code but gets no grant to send commands.
		store.follow(u, baby.id, Store.followCode(baby.id));
		return u;
	}

	/** What the login screen leaves behind: token, profile with the current baby, IM login, command manager. */
	private void signIn(Store.User u, Store.User current) {
		Application app = RuntimeEnvironment.getApplication();
		if (current != null) {
			// Sets the current baby on the server before the profile is fetched, so the profile
			// returns it; a null current leaves the user with no baby.
			store.babyLogin(u, current.id);
		}
		BabyApi.getInstance(app);
		BabyApi.setAccessToken(store.login(u.phone, u.password, Store.CLIENT_ID, Store.CLIENT_SECRET).access);
		// A one-element array lets the anonymous listener hand back the parsed profile; waitFor
		// blocks until it arrives.
		final CurrentUserInfo[] me = {null};
		BabyApi.getInstance(app).getCurrentUserInfo(new SimpleAPIListener() {
			@Override
			public void onResult(Object result) {
				me[0] = new Gson().fromJson(result.toString(), CurrentUserInfo.class);
			}
		});
		waitFor(() -> me[0] != null);
		// The screens read these flags from the cached UserInfo rather than asking the server.
		UserInfo info = UserInfo.getUserInfo(app);
		info.setRegardBaby(me[0].getBaby());
		info.setIsParent(me[0].isParent());
		info.setIsSendCommand(me[0].isSendCommand());
		TestSupport.imLogIn(u);
		// The manager is bound to the user's chat id and, only when a baby exists, aimed at the
		// baby's hxusername.
		CommandManagerV2.getInstance(app).config(u.chatId);
		if (me[0].getBaby() != null) {
			CommandManagerV2.getInstance(app).setBabyId(me[0].getBaby().getHxusername());
		}
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start and resume; the controller is kept for tearDown.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		return c.get();
	}

	private Host tab() {
		return open(Host.class, null);
	}

	private static void tapCommand(Activity host, int position) {
		GridView grid = host.findViewById(R.id.gridlayout_order);
		// Passes a freshly built cell view with the position, and 0 as its id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
	}

	private static String dialogText() {
		// Drains the looper first so a dialog posted by the last action is shown; returns null if
		// none is showing.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.dialog_alert_content_text)).getText().toString() : null;
	}

	private static void tapDialog(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Runs whatever the button's click posted before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withoutFollowedBabyTheDialogLeadsToTheSearch() {
		Store.User stranger = store.createUser("13800000009", "secret", "路人", "");
		signIn(stranger, null);
		Host host = tab();
		tapCommand(host, 0);
		assertEquals("你还未关注宝宝，关注后才能发送指令哦~", dialogText());
		tapDialog(R.id.dialog_alert_confirm_btn);

		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals("cn.dorvemex.android.babyplan.ui.settings.SearchBabyAccount", next.getComponent().getClassName());
		// The default is true, so reading false proves the screen put the extra as false.
		assertEquals(false, next.getBooleanExtra("isBoth", true));
	}

	@Test
	public void followerWithoutGrantGetsNoPermission() {
		signIn(follower("13800000002", "爸爸"), baby);
		Host host = tab();
		tapCommand(host, 1);
		assertEquals("很遗憾,你没有发送指令的权限!", dialogText());
		// With no permission no command screen opens, so no intent is queued.
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	/** Opens the command's screen from its grid cell, as the user does. */
	private OrderSettingActivity openCommand(int position) {
		Host host = tab();
		tapCommand(host, position);
		// Robolectric does not start the intent by itself, so the command screen is built from it
		// as its own controller.
		return open(OrderSettingActivity.class, shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void sentCommandCountsDownOnBothSidesAndIsCancelled() throws Exception {
		TabletStandIn tablet = TabletStandIn.attach(baby.chatId);
		signIn(mum, baby);
		OrderSettingActivity screen = openCommand(1);
		assertEquals("设置 “吃饭” 指令", ((TextView) screen.findViewById(R.id.tv_order_title)).getText().toString());
		RecyclerView durations = screen.findViewById(R.id.order_duration_list);
		// Picks duration option 1; the tablet then receives 600 seconds, and the countdown starts
		// from ten minutes.
		durations.findViewHolderForAdapterPosition(1).itemView.performClick();
		screen.findViewById(R.id.btn_send_order).performClick();

		TextView countDown = screen.findViewById(R.id.tv_countDownTime);
		// A reading of 00:09:xx shows the countdown is running down from 00:10:00.
		waitFor(() -> countDown.getText().toString().startsWith("00:09:"));
		assertEquals("eat", tablet.running());
		assertEquals(600, new JSONObject(tablet.received().get(0)).getInt("duration"));
		TextView send = screen.findViewById(R.id.btn_send_order);
		assertEquals("取消指令", send.getText().toString());

		// Pressing the same button again cancels; it reverts to its send label and the tablet
		// stops running.
		send.performClick();
		waitFor(() -> "发送指令".equals(send.getText().toString()));
		assertNull(tablet.running());
	}

	/** Through the login screen: a running command counts down again after logging out and in, and a granted follower on the same phone sends. */
	@Test
	public void afterLoggingInAgainCommandsRunAndCountDown() {
		TabletStandIn tablet = TabletStandIn.attach(baby.chatId);
		Store.User dad = follower("13800000002", "爸爸");
		// Dad holds a grant and has the baby as his current baby, so he can send after logging in.
		store.setGrants(mum, baby, Collections.singletonList(dad.id), true);
		store.babyLogin(dad, baby.id);
		LoginTest.logIn(mum.phone, mum.password);
		openCommand(1).findViewById(R.id.btn_send_order).performClick();
		waitFor(() -> "eat".equals(tablet.running()));

		MyApplication.backToLoginScene(RuntimeEnvironment.getApplication());
		LoginTest.logIn(mum.phone, mum.password);
		TextView countDown = openCommand(1).findViewById(R.id.tv_countDownTime);
		// After logging in again the screen restores the running command's remaining time; a
		// change in the reading proves the timer runs.
		String restored = countDown.getText().toString();
		assertTrue(restored.startsWith("00:"));
		waitFor(() -> !countDown.getText().toString().equals(restored));

		MyApplication.backToLoginScene(RuntimeEnvironment.getApplication());
		LoginTest.logIn(dad.phone, dad.password);
		OrderSettingActivity dads = openCommand(1);
		dads.findViewById(R.id.btn_send_order).performClick();
		TextView dadsCountDown = dads.findViewById(R.id.tv_countDownTime);
		waitFor(() -> dadsCountDown.getText().toString().startsWith("00:"));
		// Both mum's send and dad's reached the tablet.
		assertEquals(2, tablet.received().size());
	}

	@Test
	public void silentTabletTimesOut() {
		// A silent tablet never answers, so the send can only end by timing out.
		TabletStandIn.attach(baby.chatId).setMode(TabletStandIn.Mode.SILENT);
		signIn(mum, baby);
		OrderSettingActivity screen = openCommand(2);
		screen.findViewById(R.id.btn_send_order).performClick();
		// Advances the main looper's clock 16 seconds, past the point where the pending send gives
		// up and shows the failure dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals("指令发送失败，请稍后再试", dialogText());
	}

	/** Grooming (cell 0) reaches the tablet with its own name, not bathing's. */
	@Test
	public void groomingIsSentByItsOwnName() throws Exception {
		TabletStandIn tablet = TabletStandIn.attach(baby.chatId);
		signIn(mum, baby);
		openCommand(0).findViewById(R.id.btn_send_order).performClick();
		waitFor(() -> "grooming".equals(tablet.running()));
		// The received command names grooming with its own label.
		assertEquals("梳洗", new JSONObject(tablet.received().get(0)).getString("name"));
	}

	/** While a send waits, a sync for another command and another baby's batch result leave it to time out; the next send goes. */
	@Test
	public void unrelatedResultsLeaveAPendingSendToTimeOut() {
		TabletStandIn tablet = TabletStandIn.attach(baby.chatId);
		signIn(mum, baby);
		OrderSettingActivity eat = openCommand(1);
		eat.findViewById(R.id.btn_send_order).performClick();
		waitFor(() -> "eat".equals(tablet.running()));
		// The tablet cancels eat itself; the button reverting shows the screen heard it.
		tablet.cancel();
		waitFor(() -> "发送指令".equals(((TextView) eat.findViewById(R.id.btn_send_order)).getText().toString()));

		tablet.setMode(TabletStandIn.Mode.SILENT);
		OrderSettingActivity sleep = openCommand(2);
		sleep.findViewById(R.id.btn_send_order).performClick();
		// Neither a sync from the first tablet nor the second baby's batch result matches the
		// pending sleep send, so it still times out.
		tablet.sync();
		TabletStandIn.attach(store.createBaby(mum.id, "二宝", "pw", "").chatId).send(mum.chatId, "{\"status\":0}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals("指令发送失败，请稍后再试", dialogText());

		tablet.setMode(TabletStandIn.Mode.ACCEPT);
		// Dismisses the failure dialog; with the tablet now accepting, the resend runs.
		tapDialog(R.id.dialog_alert_confirm_btn);
		sleep.findViewById(R.id.btn_send_order).performClick();
		waitFor(() -> "sleep".equals(tablet.running()));
	}

	/** The first baby's tablet accepts only after mum switched to the second baby: the second baby takes a command. */
	@Test
	public void aLateStartForTheBabyLeftBehindLeavesTheNewBabyFree() throws Exception {
		// Silent, so the eat send stays pending while mum switches babies.
		TabletStandIn first = TabletStandIn.attach(baby.chatId).setMode(TabletStandIn.Mode.SILENT);
		Store.User second = store.createBaby(mum.id, "二宝", "pw", "");
		TabletStandIn secondTablet = TabletStandIn.attach(second.chatId);
		store.babyLogin(mum, baby.id);
		LoginTest.logIn(mum.phone, mum.password);
		openCommand(1).findViewById(R.id.btn_send_order).performClick();
		waitFor(() -> first.received().size() == 1);

		ListView babies = open(RegardListScene.class, null).findViewById(R.id.list);
		waitFor(() -> babies.getCount() == 2 && babies.getChildCount() == 2);
		// The list order is not assumed: the second baby's row is found by its id.
		int row = ((BabyInfo) babies.getItemAtPosition(0)).getId().equals(String.valueOf(second.id)) ? 0 : 1;
		babies.performItemClick(babies.getChildAt(row), row, row);
		// The manager now targets the second baby's chat id.
		waitFor(() -> second.chatId.equals(CommandManagerV2.getInstance(RuntimeEnvironment.getApplication()).getBabyId()));
		// The first tablet's late real-time report that eat is running must not block the second
		// baby.
		first.send(mum.chatId, new JSONObject().put("msgId", baby.id).put("msgType", TabletStandIn.REAL_TIME)
				.put("instructionType", "eat").put("result", 0).put("isRunning", true).toString());
		shadowOf(Looper.getMainLooper()).idle();

		openCommand(2).findViewById(R.id.btn_send_order).performClick();
		waitFor(() -> "sleep".equals(secondTablet.running()));
	}

	@Test
	public void tabletRefusalShowsNoPermission() {
		TabletStandIn.attach(baby.chatId).setMode(TabletStandIn.Mode.NO_PERMISSION);
		signIn(mum, baby);
		OrderSettingActivity screen = openCommand(0);
		screen.findViewById(R.id.btn_send_order).performClick();
		waitFor(() -> "你没有发送指令的权限".equals(dialogText()));
		assertEquals("发送指令", ((TextView) screen.findViewById(R.id.btn_send_order)).getText().toString());
	}

	/** From tab 2's menu, as a parent. */
	private GrantsScene openGrants() {
		Host host = tab();
		shadowOf(host).clickMenuItem(R.id.menu_order_sender_manager);
		GrantsScene grants = open(GrantsScene.class, shadowOf(host).getNextStartedActivity());
		// Waits until the grants screen has built its list, which need not exist right after
		// setup.
		waitFor(() -> grants.findViewById(R.id.grants_list) != null);
		return grants;
	}

	@Test
	public void parentTakesAGrantBack() {
		Store.User dad = follower("13800000002", "爸爸");
		store.setGrants(mum, baby, Collections.singletonList(dad.id), true);
		signIn(mum, baby);
		GrantsScene grants = openGrants();
		ListView list = grants.findViewById(R.id.grants_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		grants.findViewById(R.id.grants_edit).performClick();
		// Edit mode shows the delete icon on each row; confirming removes dad's grant on the
		// server.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete_icon).performClick();
		tapDialog(R.id.dialog_alert_confirm_btn);

		waitFor(() -> list.getAdapter().getCount() == 0);
		// Only mum, the parent, still holds a grant.
		assertEquals(Collections.singletonList(mum), store.grantHolders(baby.id));
		assertTrue(grants.findViewById(R.id.grants_empty).isShown());
	}

	@Test
	public void parentAddsAGrantFromTheFollowers() {
		Store.User dad = follower("13800000002", "爸爸");
		Store.User gran = follower("13800000003", "奶奶");
		store.setGrants(mum, baby, Collections.singletonList(dad.id), true);
		signIn(mum, baby);
		GrantsScene grants = openGrants();
		// the followers offered leave out those already granted, once the grants are in
		ListView granted = grants.findViewById(R.id.grants_list);
		// The offered followers leave out those already granted only once the grants list has
		// loaded.
		waitFor(() -> granted.getAdapter().getCount() == 1);
		shadowOf(grants).clickMenuItem(R.id.menu_grants_add);
		waitFor(() -> shadowOf(grants).peekNextStartedActivity() != null);
		Intent addIntent = shadowOf(grants).getNextStartedActivity();
		AddGrantsScene add = open(AddGrantsScene.class, addIntent);

		RecyclerView followers = add.findViewById(R.id.add_grant_list);
		// Dad is already granted, so only gran is offered.
		assertEquals(1, followers.getAdapter().getItemCount());
		TextView name = followers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_add_order_sender_subtitle);
		assertEquals("昵称：奶奶", name.getText().toString());
		followers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_add_order_sender_checkbox).performClick();
		shadowOf(add).clickMenuItem(R.id.menu_add_grant);
		waitFor(add::isFinishing);
		assertEquals(List.of(mum, dad, gran), store.grantHolders(baby.id));

		// Delivers the add screen's result code to the grants screen, which then shows both
		// grantees.
		shadowOf(grants).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
		ListView list = grants.findViewById(R.id.grants_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	/** In a list longer than the screen, a checked follower stays the one checked while the list scrolls down and back. */
	@Test
	public void checkedFollowerStaysCheckedWhileTheListScrolls() {
		// Twenty followers, phones 13900000010 to 13900000029, enough to make the list scroll.
		for (int i = 10; i < 30; i++) {
			follower("139000000" + i, "亲友" + i);
		}
		signIn(mum, baby);
		GrantsScene grants = openGrants();
		shadowOf(grants).clickMenuItem(R.id.menu_grants_add);
		waitFor(() -> shadowOf(grants).peekNextStartedActivity() != null);
		AddGrantsScene add = open(AddGrantsScene.class, shadowOf(grants).getNextStartedActivity());
		RecyclerView followers = add.findViewById(R.id.add_grant_list);
		View first = followers.findViewHolderForAdapterPosition(0).itemView;
		String name = ((TextView) first.findViewById(R.id.item_add_order_sender_subtitle)).getText().toString();
		first.findViewById(R.id.item_add_order_sender_checkbox).performClick();

		// Scrolls 40 steps of 60 px down, 2400 px, and then the same back; after every step each
		// visible row must be checked exactly when its name is the checked one.
		for (int step : new int[]{60, -60}) {
			for (int i = 0; i < 40; i++) {
				followers.scrollBy(0, step);
				for (int c = 0; c < followers.getChildCount(); c++) {
					View row = followers.getChildAt(c);
					String rowName = ((TextView) row.findViewById(R.id.item_add_order_sender_subtitle)).getText().toString();
					assertEquals(rowName, name.equals(rowName), ((CheckBox) row.findViewById(R.id.item_add_order_sender_checkbox)).isChecked());
				}
			}
		}
		shadowOf(add).clickMenuItem(R.id.menu_add_grant);
		waitFor(add::isFinishing);
		// Mum plus the one follower checked; the second holder's nickname matches the subtitle
		// minus its prefix.
		assertEquals(2, store.grantHolders(baby.id).size());
		assertEquals(name, "昵称：" + store.grantHolders(baby.id).get(1).nickname);
	}
}
