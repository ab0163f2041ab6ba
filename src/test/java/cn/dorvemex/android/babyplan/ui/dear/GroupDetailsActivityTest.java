package cn.dorvemex.android.babyplan.ui.dear;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.TIMConversationType;
import com.tencent.TIMSoundElem;
import com.tencent.imstub.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.timchat.TIMHelper;
import cn.dorvemex.timchat.activity.TIMChatActivity;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailsActivityTest {
	private FamilyFixture f;

	@Before
	public void setUp() {
		f = new FamilyFixture();
	}

	@After
	public void tearDown() {
		f.close();
	}

	@Test
	public void groupChatDetailsShowMembersMuteAndClearTheHistory() {
		Store.User mum = f.store.createUser("13800000001", "secret1", "妈妈", "");
		Store.User dad = f.store.createUser("13800000002", "secret2", "爸爸", "");
		Store.User baby = f.store.createBaby(mum.id, "宝宝", "pw", "");
		f.store.follow(dad, baby.id, Store.followCode(baby.id));
		TIMSoundElem voice = new TIMSoundElem();
		voice.setDuration(2);
		ImServer.injectGroupMessage(dad.chatId, baby.groupId, voice);
		f.signIn(mum);

		Intent group = new Intent().putExtra("chatType", TIMConversationType.Group).putExtra("identify", baby.groupId);
		TIMChatActivity chat = f.open(TIMChatActivity.class, group);
		assertEquals("宝宝", chat.getSupportActionBar().getTitle().toString());
		shadowOf(chat).clickMenuItem(1);
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(baby.groupId, next.getStringExtra("groupId"));

		GroupDetailsActivity details = f.open(GroupDetailsActivity.class, next);
		assertEquals("聊天详情(3)", details.getSupportActionBar().getTitle().toString());
		GridView grid = details.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		int dadCell = f.store.groupMembers(baby.groupId).indexOf(dad);
		View cell = grid.getAdapter().getView(dadCell, null, grid);
		assertEquals("爸爸", ((TextView) cell.findViewById(R.id.nickname)).getText().toString());
		cell.findViewById(R.id.avatar).performClick();
		Intent profile = shadowOf(details).getNextStartedActivity();
		assertEquals(3, profile.getIntExtra("mode", 0));
		assertTrue(profile.getStringExtra("userInfo").contains(dad.chatId));

		details.findViewById(R.id.rl_switch_block_groupmsg).performClick();
		assertTrue(TIMHelper.getInstance().getGroupBlock(baby.groupId));
		assertEquals(View.VISIBLE, details.findViewById(R.id.iv_switch_block_groupmsg).getVisibility());

		details.findViewById(R.id.clear_all_history).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("清空聊天记录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ImServer.messages(mum.chatId, TIMConversationType.Group, baby.groupId).isEmpty());
	}
}
