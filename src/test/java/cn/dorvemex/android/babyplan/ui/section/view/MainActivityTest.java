/*
 * Robolectric tests for the main screen, run against a FamilyFixture that is built before and
 * closed after each test. Each test puts users, a baby and chat state into the fixture's store,
 * signs mum in and opens MainActivity_. The first test checks the five tab titles, the action bar
 * title, the unread badge on the first tab and the contact menu. The second goes to the fifth tab
 * and checks which screen each settings row starts, and that logout clears the chat login.
 */
package cn.dorvemex.android.babyplan.ui.section.view;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static cn.dorvemex.android.babyplan.ui.dear.FamilyFixture.voice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tencent.TIMManager;
import com.tencent.imstub.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.ui.Login;
import cn.dorvemex.android.babyplan.ui.UserInfoScene;
import cn.dorvemex.android.babyplan.ui.dear.FamilyFixture;
import cn.dorvemex.android.babyplan.ui.settings.ModifyPsw;
import cn.dorvemex.android.babyplan.ui.settings.RegardListScene;
import cn.dorvemex.android.babyplan.ui.settings.SetNotification;
import cn.dorvemex.android.babyplan.ui.settings.ShowWebScene;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private FamilyFixture f;

	@Before
	public void setUp() {
		// A fresh fixture for every test, so store and sign-in state from one test cannot reach
		// the next.
		f = new FamilyFixture();
	}

	@After
	public void tearDown() {
		// Closing the fixture after each test pairs with the new one made in setUp.
		f.close();
	}

	@Test
	public void fiveTabsTitleTheBarAndTheFirstShowsUnreadMessages() {
		Store.User mum = f.user("13800000001", "妈妈");
		Store.User dad = f.user("13800000002", "爸爸");
		f.store.createBaby(mum.id, "宝宝", "pw", "");
		// Mum and dad become chat friends and dad sends one voice message, so mum's first tab has
		// exactly one unread message; the badge below must read "1".
		f.store.addFriends(mum.chatId, dad.chatId);
		ImServer.injectMessage(dad.chatId, mum.chatId, voice(2));
		f.signIn(mum);

		MainActivity_ main = f.open(MainActivity_.class, null);
		TabLayout tabs = main.findViewById(R.id.main_tab_layout);
		String[] titles = {"亲子圈", "宝宝秀", "指令", "报告", "设置"};
		assertEquals(titles.length, tabs.getTabCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
		}
		assertEquals("亲子圈", main.getSupportActionBar().getTitle().toString());
		TextView badge = tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_unread_text_view);
		// The badge is filled in asynchronously, so the test polls until it is shown instead of
		// checking it at once.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());

		((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("设置", main.getSupportActionBar().getTitle().toString());

		main.onClickContactMenu();
		// The contact menu must start the roster screen; the class is compared by name.
		assertEquals("cn.dorvemex.android.babyplan.ui.dear.RosterActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Back on the main screen must leave it open, which the assertion after this checks.
		main.onBackPressed();
		assertFalse(main.isFinishing());
	}

	/** The settings row titled text, the list scrolled to it. */
	private static View row(RecyclerView list, String text) {
		// Two passes: the visible children are searched first; if no title matches, the list is
		// scrolled to its last adapter position and the looper idled so the new rows are laid out,
		// then they are searched again. If neither pass finds the text, an AssertionError carrying
		// the text fails the test.
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView title = list.getChildAt(i).findViewById(R.id.setting_title);
				// contentEquals is used because getText returns a CharSequence, not a String.
				if (title != null && text.contentEquals(title.getText())) {
					return list.getChildAt(i);
				}
			}
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError(text);
	}

	@Test
	public void settingsRowsOpenTheirScreens() {
		Store.User mum = f.user("13800000001", "妈妈");
		f.store.createBaby(mum.id, "宝宝", "pw", "");
		f.signIn(mum);
		MainActivity_ main = f.open(MainActivity_.class, null);
		((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView list = main.findViewById(R.id.setting_list);

		// The first row is the profile row; it must open UserInfoScene with the extra userInfo set
		// to "user".
		list.getChildAt(0).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(UserInfoScene.class.getName(), profile.getComponent().getClassName());
		assertEquals("user", profile.getStringExtra("userInfo"));
		// Each pair is a row title and the class of the screen its click must start; row scrolls
		// the list when a title is off screen.
		String[][] screens = {{"关注的宝宝帐号", RegardListScene.class.getName()}, {"帮助", ShowWebScene.class.getName()},
				{"新消息提醒", SetNotification.class.getName()}, {"修改密码", ModifyPsw.class.getName()}};
		for (String[] screen : screens) {
			row(list, screen[0]).performClick();
			assertEquals(screen[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Logout must start Login and leave the chat SDK with no logged-in user.
		main.findViewById(R.id.logout_btn).performClick();
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, TIMManager.getInstance().getLoginUser());
	}
}
