/*
 * Tests the family-circle screens with FamilyFixture's Store and the IM stub. Friends, follows,
 * messages and requests are set up on the server side before signing in. Each screen is then
 * opened and the test waits on adapter counts, because data arrives asynchronously. The screens
 * covered are one-to-one and group chat, friend requests, the roster, group details (members,
 * mute, clearing history) and the paged follow-message list. That list's pull-to-refresh and its
 * loading stop when the server is gone are also checked.
 */
package cn.dorvemex.android.babyplan.ui.dear;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static cn.dorvemex.android.babyplan.ui.dear.FamilyFixture.row;
import static cn.dorvemex.android.babyplan.ui.dear.FamilyFixture.rowOf;
import static cn.dorvemex.android.babyplan.ui.dear.FamilyFixture.text;
import static cn.dorvemex.android.babyplan.ui.dear.FamilyFixture.voice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.TIMConversationType;
import com.tencent.TIMImageElem;
import com.tencent.imstub.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.widget.RefreshLayout;
import cn.dorvemex.timchat.TIMHelper;
import cn.dorvemex.timchat.activity.TIMChatActivity;
import server.Store;

/** The family circle's screens: chat, friend requests, contacts, group details, follow messages. */
@RunWith(RobolectricTestRunner.class)
public class DearScreensTest {
	private FamilyFixture f;
	private Store.User mum, dad;

	@Before
	public void setUp() {
		f = new FamilyFixture();
		mum = f.user("13800000001", "妈妈");
		// Every test starts with these two users. Further users come from f.user inside each test.
		dad = f.user("13800000002", "爸爸");
	}

	@After
	public void tearDown() {
		f.close();
	}

	private static Intent chat(TIMConversationType type, String id) {
		// These are the two extras the chat screen is opened with here: the conversation type and
		// the peer or group identifier.
		return new Intent().putExtra("chatType", type).putExtra("identify", id);
	}

	@Test
	public void chatShowsHistoryAndLiveVoicesAndSendsAPicture() throws Exception {
		f.store.addFriends(mum.chatId, dad.chatId);
		// This message is injected before sign-in, so it arrives as history. One injected message
		// gives an adapter count of 2, with the message at row 1.
		ImServer.injectMessage(dad.chatId, mum.chatId, voice(3));
		f.signIn(mum);
		TIMChatActivity chat = f.open(TIMChatActivity.class, chat(TIMConversationType.C2C, dad.chatId));
		ListView list = chat.findViewById(R.id.chat_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("爸爸", chat.getSupportActionBar().getTitle().toString());
		assertEquals("爸爸", text(row(list, 1), R.id.chat_row_sender));
		assertEquals("语音 3″", text(row(list, 1), R.id.chat_row_sound));
		// Opening the chat leaves no unread messages in the conversation.
		assertEquals(0, ImServer.unread(mum.chatId, TIMConversationType.C2C, dad.chatId));

		// A message injected while the chat is open adds one row live.
		ImServer.injectMessage(dad.chatId, mum.chatId, voice(5));
		waitFor(() -> list.getAdapter().getCount() == 3);

		chat.findViewById(R.id.chat_picture_btn).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		File photo = FamilyFixture.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"));
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The picked photo is sent once the gallery result returns. Dad's view of the conversation
		// grows to three messages, and the third is an image from mum, shown as row 3 with the
		// own-sender label.
		waitFor(() -> ImServer.messages(dad.chatId, TIMConversationType.C2C, mum.chatId).size() == 3);
		ImServer.Msg sent = ImServer.messages(dad.chatId, TIMConversationType.C2C, mum.chatId).get(2);
		assertEquals(mum.chatId, sent.sender);
		assertTrue(sent.elems.get(0) instanceof TIMImageElem);
		assertEquals("我", text(row(list, 3), R.id.chat_row_sender));
	}

	@Test
	public void oneFriendRequestAcceptedAnotherRefused() {
		Store.User granny = f.user("13800000003", "奶奶");
		f.signIn(mum);
		ImServer.friendRequest(dad.chatId, mum.chatId, "我是爸爸");
		ImServer.friendRequest(granny.chatId, mum.chatId, "我是奶奶");
		FriendRequestActivity screen = f.open(FriendRequestActivity.class, null);
		ListView list = screen.findViewById(R.id.friend_request_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Row 0 holds granny's request, the later of the two.
		assertEquals("奶奶", text(row(list, 0), R.id.friend_request_name));
		assertEquals("我是奶奶", text(row(list, 0), R.id.friend_request_wording));

		row(list, 0).findViewById(R.id.friend_request_refuse).performClick();
		// The first row is refused and the second accepted. Only the accepted status is waited
		// for, since that one depends on the server.
		row(list, 1).findViewById(R.id.friend_request_accept).performClick();
		waitFor(() -> "已同意".equals(text(row(list, 1), R.id.friend_request_status)));
		assertEquals("已拒绝", text(row(list, 0), R.id.friend_request_status));
		// Only dad becomes a friend, and both requests leave mum's pendencies.
		assertEquals(dad.chatId, f.store.friendsOf(mum.chatId).get(0).chatId);
		assertEquals(1, f.store.friendsOf(mum.chatId).size());
		assertTrue(ImServer.pendencies(mum.chatId).isEmpty());
	}

	@Test
	public void contactsOpenTheGroupChatAndAFriendsProfile() {
		Store.User baby = f.store.createBaby(mum.id, "宝宝", "pw", "");
		f.store.addFriends(mum.chatId, dad.chatId);
		f.signIn(mum);
		RosterActivity roster = f.open(RosterActivity.class, null);
		ListView list = roster.findViewById(R.id.roster_list);
		// With a baby, the roster's first row is that baby's circle group. Tapping it opens a
		// Group chat on baby.groupId.
		assertEquals(0, rowOf(list, R.id.name, "宝宝的亲子圈"));
		row(list, 0).findViewById(R.id.contact_item).performClick();
		Intent group = shadowOf(roster).getNextStartedActivity();
		assertEquals(TIMChatActivity.class.getName(), group.getComponent().getClassName());
		assertEquals(TIMConversationType.Group, group.getSerializableExtra("chatType"));
		assertEquals(baby.groupId, group.getStringExtra("identify"));

		// rowOf finds a row by its name text, and a friend's row opens the profile in mode 3 with
		// dad's chatId in the userInfo.
		row(list, rowOf(list, R.id.name, "爸爸")).findViewById(R.id.contact_item).performClick();
		Intent profile = shadowOf(roster).getNextStartedActivity();
		assertEquals(3, profile.getIntExtra("mode", 0));
		assertTrue(profile.getStringExtra("userInfo").contains(dad.chatId));
	}

	@Test
	public void groupChatDetailsShowMembersMuteAndClearTheHistory() {
		Store.User baby = f.store.createBaby(mum.id, "宝宝", "pw", "");
		// Dad follows with the code from Store.followCode, and the details title then counts 3
		// members.
		f.store.follow(dad, baby.id, Store.followCode(baby.id));
		ImServer.injectGroupMessage(dad.chatId, baby.groupId, voice(2));
		f.signIn(mum);
		TIMChatActivity chat = f.open(TIMChatActivity.class, chat(TIMConversationType.Group, baby.groupId));
		assertEquals("宝宝", chat.getSupportActionBar().getTitle().toString());
		// Menu item 1 on the group chat starts the details screen.
		shadowOf(chat).clickMenuItem(1);

		GroupDetailsActivity details = f.open(GroupDetailsActivity.class, shadowOf(chat).getNextStartedActivity());
		assertEquals("聊天详情(3)", details.getSupportActionBar().getTitle().toString());
		GridView grid = details.findViewById(R.id.gridview);
		// The cell is taken at dad's position in the Store's member list, which the test relies on
		// matching the adapter's order.
		View cell = grid.getAdapter().getView(f.store.groupMembers(baby.groupId).indexOf(dad), null, grid);
		assertEquals("爸爸", text(cell, R.id.nickname));
		cell.findViewById(R.id.avatar).performClick();
		assertTrue(shadowOf(details).getNextStartedActivity().getStringExtra("userInfo").contains(dad.chatId));

		// Tapping the mute row turns on the group block in TIMHelper and shows the switch icon.
		details.findViewById(R.id.rl_switch_block_groupmsg).performClick();
		assertTrue(TIMHelper.getInstance().getGroupBlock(baby.groupId));
		assertEquals(View.VISIBLE, details.findViewById(R.id.iv_switch_block_groupmsg).getVisibility());

		details.findViewById(R.id.clear_all_history).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm_btn).performClick();
		// Idling runs the posted work after the confirmation, so the toast can be read without a
		// wait.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("清空聊天记录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ImServer.messages(mum.chatId, TIMConversationType.Group, baby.groupId).isEmpty());
	}

	@Test
	public void followMessagesPageOnAndAreRemovedAll() {
		Store.User baby = f.store.createBaby(mum.id, "宝宝", "pw", "");
		for (int i = 0; i < 12; i++) {
			// Each follower gets a distinct 11-digit phone, with suffixes running from 10 upward.
			f.store.follow(f.user("139000000" + (10 + i), "亲友" + i), baby.id, null);
		}
		f.signIn(mum);
		FollowMessage screen = f.open(FollowMessage.class, null);
		// Opening the screen clears the unread follow count.
		assertEquals(0, TIMHelper.getInstance().getUnReadFollowMessageCount());
		ListView list = screen.findViewById(R.id.list);
		// A page holds 10 rows, newest first. Of the 12 followers (0 to 11), follower 11 is row 0.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("亲友11 请求关注 宝宝", text(row(list, 0), R.id.username));

		// Selecting the last row of the page loads the next page, which brings the remaining 2
		// rows.
		list.setSelection(9);
		waitFor(() -> list.getAdapter().getCount() == 12);

		screen.findViewById(R.id.container_remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm_btn).performClick();
		waitFor(() -> "删除关注消息成功".equals(ShadowToast.getTextOfLatestToast()));
		// Idling after the success toast lets the list adapter empty before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		// The Store query for page 1 with size 1 comes back empty, so no messages remain.
		assertTrue(f.store.messages(mum, null, 1, 1).isEmpty());
	}

	@Test
	public void followMessagesLoadOnAfterAPullToRefreshAndStopLoadingWhenTheServerIsGone() throws Exception {
		Store.User baby = f.store.createBaby(mum.id, "宝宝", "pw", "");
		for (int i = 0; i < 25; i++) {
			f.store.follow(f.user("139000000" + (10 + i), "亲友" + i), baby.id, null);
		}
		f.signIn(mum);
		FollowMessage screen = f.open(FollowMessage.class, null);
		ListView list = screen.findViewById(R.id.list);
		RefreshLayout refresh = screen.findViewById(R.id.refresh_layout);
		list.setSelection(9);
		// Scrolling to row 9 of the first page loads the second page, giving 20 of the 25 rows.
		waitFor(() -> list.getAdapter().getCount() == 20);

		// pulled down at the top: the first page again, then scrolling on brings the second
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// Drags down from y 10 to 400 at x 50: one DOWN, two MOVEs and an UP, all with the same
		// down time.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		// the spinner (after the list) ends its animation, as drawing it does: the layout refreshes
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		// The RefreshLayout's child at index 1 is the spinner, and ending its animation by
		// reflection starts the refresh.
		end.invoke(refresh.getChildAt(1));
		// The refresh brings back only the first page, so the count falls from 20 to 10.
		waitFor(() -> list.getAdapter().getCount() == 10);
		list.setSelection(9);
		waitFor(() -> list.getAdapter().getCount() == 20);
		// With followers 24 down to 15 on rows 0 to 9, row 10 is follower 14.
		assertEquals("亲友14 请求关注 宝宝", text(row(list, 10), R.id.username));

		// the server can't be reached: the list stops loading
		TestSupport.stopServer();
		// Selecting the last row asks for the third page, which cannot load. The loading flag must
		// still end up false.
		list.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> !refresh.isLoading());
	}
}
