package cn.dorvemex.android.babyplan.ui.dear;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imstub.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dorvemex.android.babyplan.R;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestActivityTest {
	private FamilyFixture f;

	@Before
	public void setUp() {
		f = new FamilyFixture();
	}

	@After
	public void tearDown() {
		f.close();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void oneRequestAcceptedAnotherRefused() {
		Store.User mum = f.store.createUser("13800000001", "secret1", "妈妈", "");
		Store.User dad = f.store.createUser("13800000002", "secret2", "爸爸", "");
		Store.User granny = f.store.createUser("13800000003", "secret3", "奶奶", "");
		f.signIn(mum);
		ImServer.friendRequest(dad.chatId, mum.chatId, "我是爸爸");
		ImServer.friendRequest(granny.chatId, mum.chatId, "我是奶奶");

		FriendRequestActivity screen = f.open(FriendRequestActivity.class, null);
		ListView list = screen.findViewById(R.id.friend_request_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View newest = FamilyFixture.row(list, 0);
		assertEquals("奶奶", text(newest, R.id.friend_request_name));
		assertEquals("我是奶奶", text(newest, R.id.friend_request_wording));

		newest.findViewById(R.id.friend_request_refuse).performClick();
		FamilyFixture.row(list, 1).findViewById(R.id.friend_request_accept).performClick();
		waitFor(() -> "已同意".equals(text(FamilyFixture.row(list, 1), R.id.friend_request_status)));

		assertEquals("已拒绝", text(FamilyFixture.row(list, 0), R.id.friend_request_status));
		assertEquals(View.GONE, FamilyFixture.row(list, 0).findViewById(R.id.friend_request_accept).getVisibility());
		assertEquals(1, f.store.friendsOf(mum.chatId).size());
		assertEquals(dad.chatId, f.store.friendsOf(mum.chatId).get(0).chatId);
		assertTrue(ImServer.pendencies(mum.chatId).isEmpty());
	}
}
