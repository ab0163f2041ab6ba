/*
 * Tests the settings tab inside a Host whose listener callbacks do nothing, using
 * SettingsFixture's store and users. openTab logs in as f.own and then calls showTab, which builds
 * Host, adds the fragment with commitNow and idles the main looper so that the RecyclerView has
 * bound its rows. row() finds a row by title, or by nickname for the header, and scrolls once to
 * the last item if the row is not laid out yet. Dialog rows are confirmed through the latest
 * dialog's confirm button, and tearDown stops the server.
 */
package cn.dorvemex.android.babyplan.ui.fragmnet;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.TIMConversationType;
import com.tencent.imstub.ImServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.ui.settings.SettingsFixture;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own fixture.
	 */
	private final SettingsFixture f = new SettingsFixture();

	/** The main screen's part (MainActivityTest follows the rows through it). */
	public static class Host extends AppCompatActivity implements SettingFragment.OnFragmentInteractionListener {
		@Override
		public void onClickUserInfoItem() {
		}

		@Override
		public void onClickFollowingBabiesItem() {
		}

		@Override
		public void onClickNotificationItem() {
		}

		@Override
		public void onClickHelpItem() {
		}

		@Override
		public void onClickModifyPswItem() {
		}

		@Override
		public void onClickLogout() {
		}
	}

	private Host host;
	private RecyclerView list;

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	private void openTab() throws Exception {
		// Login must come before showTab, because the header reads the signed-in user when the tab
		// is built.
		f.logIn(f.own);
		showTab();
	}

	private void showTab() {
		host = Robolectric.buildActivity(Host.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingFragment()).commitNow();
		// Idling lets the RecyclerView lay out its children before shown() walks them.
		shadowOf(Looper.getMainLooper()).idle();
		list = (RecyclerView) host.findViewById(R.id.setting_list);
	}

	/** The row whose title (or nickname, for the header) is text; the list scrolls to it. */
	private View row(String text) {
		View row = shown(text);
		if (row == null) {
			// Only one scroll, to the last item. A row that is off screen both at the top and at
			// the end stays null, and the caller's click then throws.
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
			row = shown(text);
		}
		return row;
	}

	private View shown(String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Ordinary rows carry setting_title and the header carries setting_nickname_text. A
			// row without that id gives null and is skipped.
			for (int id : new int[] {R.id.setting_title, R.id.setting_nickname_text}) {
				TextView title = (TextView) row.findViewById(id);
				// contentEquals compares the characters of any CharSequence, so styled text still
				// matches.
				if (title != null && text.contentEquals(title.getText())) {
					return row;
				}
			}
		}
		return null;
	}

	/** Taps the row and confirms the dialog it asks in. */
	private void tapAndConfirm(String text) {
		row(text).performClick();
		// Relies on the tapped row having just opened a dialog, the latest one shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm_btn).performClick();
	}

	@Test
	public void headerShowsTheUser() throws Exception {
		openTab();
		// The header is found by mum's nickname.
		View header = row("妈妈");
		assertEquals("帐号：13800000001", ((TextView) header.findViewById(R.id.setting_account_text)).getText().toString());
		assertEquals(View.VISIBLE, row("关注的宝宝帐号").findViewById(R.id.setting_detail_icon).getVisibility());
	}

	@Test
	public void versionRowTellsTheLatestVersionIsInstalled() throws Exception {
		// A release is published on the stub server, and the check must still report that the
		// latest version is installed.
		f.store.publishRelease("cn.dorvemex.android.babyplan", 162, "1.6.2", new byte[] {1}, null, false);
		openTab();

		row("版本更新").performClick();
		// The "checking" toast shows right after the tap; the result toast comes later and
		// replaces it.
		assertEquals("正在检查更新", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void clearCacheEmptiesTheCacheFolders() throws Exception {
		File cached = new File(PathUtils.getCacheCommonPath(), "old.png");
		// Files are placed in both cache folders so that clearing has something to remove.
		assertTrue(cached.createNewFile());
		File chatImage = new File(PathUtils.getChatImageCachePath(), "chat.png");
		assertTrue(chatImage.createNewFile());
		openTab();

		tapAndConfirm("清除缓存数据");
		waitFor(() -> host.getString(R.string.cleancache_suc).equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(cached.exists());
		assertFalse(chatImage.exists());
		// Clearing deletes the files but keeps the cache folders themselves.
		assertTrue(new File(PathUtils.getCacheCommonPath()).isDirectory());
		assertTrue(new File(PathUtils.getCachePath(), "imgCache").isDirectory());
	}

	@Test
	public void clearChatDeletesTheLocalHistory() throws Exception {
		ImServer.reset();
		f.logIn(f.own);
		ImServer.login(f.mum.chatId, f.mum.userSig, null);
		ImServer.injectMessage(f.dad.chatId, f.mum.chatId, ImServer.text("晚饭吃什么？"));
		showTab();

		tapAndConfirm("清空聊天记录");
		waitFor(() -> host.getString(R.string.cleanchatrecord_suc).equals(ShadowToast.getTextOfLatestToast()));

		// The C2C history between mum and dad must be empty after clearing.
		assertTrue(ImServer.messages(f.mum.chatId, TIMConversationType.C2C, f.dad.chatId).isEmpty());
	}
}
