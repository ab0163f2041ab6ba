package cn.dorvemex.android.babyplan.ui.dear;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.timchat.TIMHelper;
import server.Store;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FollowMessageTest {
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
	public void followMessagesPageOnAndAreRemovedAll() {
		Store.User mum = f.store.createUser("13800000001", "secret1", "妈妈", "");
		Store.User baby = f.store.createBaby(mum.id, "宝宝", "pw", "");
		for (int i = 0; i < 12; i++) {
			f.store.follow(f.store.createUser("139000000" + (10 + i), "secret", "亲友" + i, ""), baby.id, null);
		}
		f.signIn(mum);

		FollowMessage screen = f.open(FollowMessage.class, null);
		assertEquals(0, TIMHelper.getInstance().getUnReadFollowMessageCount());
		ListView list = screen.findViewById(R.id.list);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("亲友11 请求关注 宝宝",
				((TextView) FamilyFixture.row(list, 0).findViewById(R.id.username)).getText().toString());

		list.setSelection(9);
		waitFor(() -> list.getAdapter().getCount() == 12);

		screen.findViewById(R.id.container_remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm_btn).performClick();
		waitFor(() -> "删除关注消息成功".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(f.store.messages(mum, null, 1, 1).isEmpty());
	}
}
