package cn.dorvemex.android.babyplan.ui.fragmnet;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static cn.dorvemex.android.babyplan.ui.dear.FamilyFixture.row;
import static cn.dorvemex.android.babyplan.ui.dear.FamilyFixture.rowOf;
import static cn.dorvemex.android.babyplan.ui.dear.FamilyFixture.voice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tencent.TIMConversationType;
import com.tencent.imstub.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.ui.dear.FamilyFixture;
import server.Store;

/** Tab 0, hosted as the main screen hosts it. */
@RunWith(RobolectricTestRunner.class)
public class DearCenterFragmentTest {
	/**
	 * Hosts the fragment the way the main screen does and records the contact-menu callback in
	 * contactsAsked, so a test can see that the fragment reached its listener.
	 */
	public static class Host extends AppCompatActivity implements DearCenterFragment.OnFragmentInteractionListener {
		boolean contactsAsked;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout frame = new FrameLayout(this);
			// The container needs an id for the transaction, and it must differ from
			// R.id.conversations_list. The tests look that id up and must get the fragment's list,
			// not this frame.
			frame.setId(R.id.conversations_list + 1);
			setContentView(frame);
			// commitNow runs the transaction at once, so the fragment and its view exist by the
			// time setup() returns to the test.
			getSupportFragmentManager().beginTransaction().add(frame.getId(), new DearCenterFragment()).commitNow();
		}

		@Override
		public void onClickContactMenu() {
			contactsAsked = true;
		}
	}

	private FamilyFixture f;
	private Store.User mum, dad;
	/**
	 * unread starts at -1 so a test can tell "no broadcast yet" from a real count of zero. badges
	 * counts the broadcasts, not their values.
	 */
	private int unread = -1, badges;
	private final BroadcastReceiver badge = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Holds the latest broadcast count, not a sum of them. A broadcast without "count"
			// also yields -1.
			unread = intent.getIntExtra("count", -1);
			badges++;
		}
	};

	@Before
	public void setUp() {
		f = new FamilyFixture();
		mum = f.user("13800000001", "妈妈");
		dad = f.user("13800000002", "爸爸");
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(badge, new IntentFilter("message_count"));
	}

	@After
	public void tearDown() {
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(badge);
		f.close();
	}

	/**
	 * Finds the row whose name text matches and clicks it as the ListView would, passing the row
	 * index as both position and id. It then returns the activity that the click started, as
	 * Robolectric recorded it.
	 */
	private static Intent open(Host host, ListView list, String name) {
		int row = rowOf(list, R.id.im_row_name, name);
		list.performItemClick(row(list, row), row, row);
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void conversationsShowUnreadAndOpenTheirScreens() {
		// Everything is seeded before signIn, so that signIn's wait for follow messages and group
		// members already sees this data.
		Store.User baby = f.store.createBaby(mum.id, "宝宝", "pw", "");
		f.store.follow(dad, baby.id, Store.followCode(baby.id));
		ImServer.injectMessage(dad.chatId, mum.chatId, voice(2));
		ImServer.injectGroupMessage(dad.chatId, baby.groupId, voice(2));
		Store.User granny = f.user("13800000003", "奶奶");
		f.store.follow(granny, baby.id, null);
		ImServer.friendRequest(granny.chatId, mum.chatId, "我是奶奶");
		f.signIn(mum);

		Host host = f.open(Host.class, null);
		ListView list = host.findViewById(R.id.conversations_list);
		// Four rows: the chat with dad, the baby's group, the friend-request entry and the
		// follow-message entry, and each is opened below.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals(View.VISIBLE, host.findViewById(R.id.refresh_layout).getVisibility());
		assertEquals(3, unread);
		Intent chat = open(host, list, "爸爸");
		assertEquals("cn.dorvemex.timchat.activity.TIMChatActivity", chat.getComponent().getClassName());
		assertEquals(TIMConversationType.C2C, chat.getSerializableExtra("chatType"));
		assertEquals(dad.chatId, chat.getStringExtra("identify"));
		// The group row opens a chat whose "identify" extra is the baby's group id rather than a
		// user's chat id.
		assertEquals(baby.groupId, open(host, list, "宝宝").getStringExtra("identify"));
		assertEquals("cn.dorvemex.android.babyplan.ui.dear.FriendRequestActivity", open(host, list, "好友请求").getComponent().getClassName());
		assertEquals("cn.dorvemex.android.babyplan.ui.dear.FollowMessage", open(host, list, "关注消息").getComponent().getClassName());

		// The menu click reaches Host only through the OnFragmentInteractionListener callback.
		shadowOf(host).clickMenuItem(R.id.menu_contact);
		assertTrue(host.contactsAsked);
	}

	@Test
	public void longPressDeletesAConversation() {
		f.store.createBaby(mum.id, "宝宝", "pw", "");
		f.store.addFriends(mum.chatId, dad.chatId);
		ImServer.injectMessage(dad.chatId, mum.chatId, voice(2));
		f.signIn(mum);
		Host host = f.open(Host.class, null);
		ListView list = host.findViewById(R.id.conversations_list);
		waitFor(() -> rowOf(list, R.id.im_row_name, "爸爸") >= 0);

		// Uses the child at the row's adapter index. This matches only while the list shows from
		// position 0, which holds for this one-conversation list.
		list.showContextMenuForChild(list.getChildAt(rowOf(list, R.id.im_row_name, "爸爸")));
		// The context menu appears as an AlertDialog whose list items are MenuItems, so the first
		// title can be read from the adapter.
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("删除该会话", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
		menu.performItemClick(null, 0, 0);
		// Idling the main looper lets the posted delete and its badge broadcast run before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(-1, rowOf(list, R.id.im_row_name, "爸爸"));
		assertFalse(ImServer.conversationHeads(mum.chatId).stream().anyMatch(m -> dad.chatId.equals(m.peer)));
		// Deleting the only unread conversation must publish a count of 0.
		assertEquals(0, unread);
	}

	@Test
	public void withoutFollowedBabyTheRelateButtonLeadsToTheSearch() {
		f.signIn(mum);
		Host host = f.open(Host.class, null);
		// With no followed baby, the "no relation" view is shown and the conversation layout is
		// INVISIBLE, not GONE.
		waitFor(() -> host.findViewById(R.id.norelate_id).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, host.findViewById(R.id.refresh_layout).getVisibility());

		host.findViewById(R.id.relate_id).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals("cn.dorvemex.android.babyplan.ui.settings.SearchBabyAccount", next.getComponent().getClassName());
		// The default is true, so this assertion fails if the extra is missing as well as when it
		// is true.
		assertFalse(next.getBooleanExtra("isBoth", true));
	}

	@Test
	public void aMessageAndAFriendRequestRefreshTheTabAsOftenAfterThePagerRebuiltItsView() {
		f.store.createBaby(mum.id, "宝宝", "pw", "");
		f.store.addFriends(mum.chatId, dad.chatId);
		Store.User granny = f.user("13800000003", "奶奶"), aunt = f.user("13800000004", "姑姑");
		f.signIn(mum);
		Host host = f.open(Host.class, null);
		// Reset after the screen is open, so that only broadcasts caused by the two events below
		// are counted.
		badges = 0;
		ImServer.injectMessage(dad.chatId, mum.chatId, voice(2));
		ImServer.friendRequest(granny.chatId, mum.chatId, "我是奶奶");
		// 2 = one unread message from dad plus one friend request.
		waitFor(() -> unread == 2);
		shadowOf(Looper.getMainLooper()).idle();
		// once is the number of broadcasts these two events caused while the tab had its first
		// view.
		int once = badges;

		// two tabs away the pager drops the tab's view, and builds it again on return
		FragmentManager fm = host.getSupportFragmentManager();
		Fragment tab = fm.getFragments().get(0);
		// Detach then attach destroys the fragment's view and builds a new one on the same
		// fragment instance, as the pager does.
		fm.beginTransaction().detach(tab).commitNow();
		fm.beginTransaction().attach(tab).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		badges = 0;
		ImServer.injectMessage(dad.chatId, mum.chatId, voice(3));
		ImServer.friendRequest(aunt.chatId, mum.chatId, "我是姑姑");
		// 4 = the earlier two plus the new message and the new request, none of them read yet.
		waitFor(() -> unread == 4);
		shadowOf(Looper.getMainLooper()).idle();
		// Equal counts show that rebuilding the view does not make the same kind of events publish
		// more broadcasts.
		assertEquals(once, badges);
	}
}
