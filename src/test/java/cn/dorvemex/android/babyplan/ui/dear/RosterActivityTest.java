package cn.dorvemex.android.babyplan.ui.dear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.TIMConversationType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dorvemex.android.babyplan.R;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class RosterActivityTest {
	private FamilyFixture f;

	@Before
	public void setUp() {
		f = new FamilyFixture();
	}

	@After
	public void tearDown() {
		f.close();
	}

	private static int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((TextView) FamilyFixture.row(list, i).findViewById(R.id.name)).getText().toString().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void groupRowOpensTheGroupChatAndAFriendRowTheProfile() {
		Store.User mum = f.store.createUser("13800000001", "secret1", "妈妈", "");
		Store.User dad = f.store.createUser("13800000002", "secret2", "爸爸", "");
		Store.User baby = f.store.createBaby(mum.id, "宝宝", "pw", "");
		f.store.addFriends(mum.chatId, dad.chatId);
		f.signIn(mum);

		RosterActivity roster = f.open(RosterActivity.class, null);
		ListView list = roster.findViewById(R.id.roster_list);
		assertEquals(0, rowOf(list, "宝宝的亲子圈"));
		assertTrue(rowOf(list, "爸爸") > 0);

		FamilyFixture.row(list, 0).findViewById(R.id.contact_item).performClick();
		Intent chat = shadowOf(roster).getNextStartedActivity();
		assertEquals("cn.dorvemex.timchat.activity.TIMChatActivity", chat.getComponent().getClassName());
		assertEquals(TIMConversationType.Group, chat.getSerializableExtra("chatType"));
		assertEquals(baby.groupId, chat.getStringExtra("identify"));

		View dadRow = FamilyFixture.row(list, rowOf(list, "爸爸"));
		dadRow.findViewById(R.id.contact_item).performClick();
		Intent profile = shadowOf(roster).getNextStartedActivity();
		assertEquals("cn.dorvemex.android.babyplan.ui.UserInfoScene", profile.getComponent().getClassName());
		assertEquals(3, profile.getIntExtra("mode", 0));
		assertTrue(profile.getStringExtra("userInfo").contains(dad.chatId));
	}
}
