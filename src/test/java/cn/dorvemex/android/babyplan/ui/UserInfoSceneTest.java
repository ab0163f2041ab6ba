/*
 * Tests the profile screen in the modes its callers use. These are one's own profile ("user", mode
 * 0), a baby from another family (JSON, mode 1), and a friend, stranger or own baby (contact
 * string or JSON, mode 3). FamilyFixture supplies the Store, sign-in and screen opening. Helpers
 * edit the nickname or remark through the commit menu, confirm alert dialogs, pick and crop an
 * avatar, and count LocalBroadcastManager receivers by reflection. Avatar tests check the upload
 * on leaving the screen, after recreation, and when the network drops.
 */
package cn.dorvemex.android.babyplan.ui;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.TIMConversationType;
import com.tencent.imstub.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.ui.dear.FamilyFixture;
import cn.dorvemex.timchat.TIMHelper;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class UserInfoSceneTest {
	private FamilyFixture f;
	private Store.User mum;

	@Before
	public void setUp() {
		f = new FamilyFixture();
		// Every test has this user in the Store, and each test signs in on its own.
		mum = f.user("13800000001", "妈妈");
	}

	@After
	public void tearDown() {
		f.close();
	}

	private UserInfoScene profile(String userInfo, int mode) {
		// The tests pass the literal "user" for one's own profile and a contact string or JSON
		// record for others. The mode value goes alongside it.
		return f.open(UserInfoScene.class, new Intent().putExtra("userInfo", userInfo).putExtra("mode", mode));
	}

	/**
	 * Builds the user record by hand with an empty avatar. Nickname and phone are pasted between
	 * quotes exactly as they are.
	 */
	private static String json(Store.User u) {
		return "{\"id\":" + u.id + ",\"parentId\":" + u.parentId + ",\"nickname\":\"" + u.nickname
				+ "\",\"avatar\":\"\",\"hxusername\":\"" + u.chatId + "\",\"phone\":\"" + u.phone + "\"}";
	}

	private static String text(Activity screen, int id) {
		// The search starts at the window's decor view, the root of the whole window.
		return FamilyFixture.text(screen.getWindow().getDecorView(), id);
	}

	/** The editor slides in; the commit menu sends what was typed. */
	private static void edit(UserInfoScene screen, int button, String text) {
		screen.findViewById(button).performClick();
		// One second of idling runs the editor's appearance before the field is typed into. The
		// text is then sent by clicking the commit menu item through the shadow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((EditText) screen.findViewById(R.id.nick_edit)).setText(text);
		shadowOf(screen).clickMenuItem(R.id.menu_commit);
	}

	private static int listeners(String action) throws Exception {
		// Reads LocalBroadcastManager's private mActions map by reflection and counts the
		// receivers for one action. If no receiver is registered, get returns null and size()
		// throws.
		Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
		actions.setAccessible(true);
		return ((Map<?, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get(action).size();
	}

	private static void confirm() {
		// Always acts on the most recent dialog, so it must be called right after the step that
		// shows the confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm_btn).performClick();
	}

	@Test
	public void ownProfileChangesNicknameAndAvatar() throws Exception {
		f.signIn(mum);
		UserInfoScene screen = profile("user", 0);
		assertEquals("妈妈", text(screen, R.id.nick));
		assertEquals(mum.phone, text(screen, R.id.account));

		edit(screen, R.id.modify_nick, "小妈");
		// The nickname shows on the screen only after the server call, and the Store then holds
		// the same value.
		waitFor(() -> "小妈".equals(text(screen, R.id.nick)));
		assertEquals("小妈", f.store.userById(mum.id).nickname);

		pickAvatar(screen);
		// The avatar is uploaded only when leaving. Back asks for confirmation, and confirming
		// ends with the success toast and a non-empty avatar in the Store.
		screen.onBackPressed();
		confirm();
		waitFor(screen::isFinishing);
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		assertFalse(f.store.userById(mum.id).avatar.isEmpty());
	}

	/** A gallery picture cropped as the own avatar, not yet saved. */
	private static void pickAvatar(UserInfoScene screen) throws Exception {
		// The gallery pick is answered with a file URI, and the screen then starts a crop. That
		// crop's EXTRA_OUTPUT URI names the file it reads, so a picture is written there before
		// the crop result is returned.
		screen.findViewById(R.id.round_thumb).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.chosephoto_id).performClick();
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		File photo = FamilyFixture.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"));
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		FamilyFixture.picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void avatarPickedBeforeTheScreenTurnsIsStillAskedForAndSaved() throws Exception {
		f.signIn(mum);
		ActivityController<UserInfoScene> c = Robolectric.buildActivity(UserInfoScene.class,
				new Intent().putExtra("userInfo", "user").putExtra("mode", 0)).setup();
		pickAvatar(c.get());
		// recreate() rebuilds the activity as a configuration change would. The new instance still
		// asks about the picked avatar on back and saves it.
		UserInfoScene screen = c.recreate().get();
		screen.onBackPressed();
		confirm();
		waitFor(screen::isFinishing);
		assertFalse(f.store.userById(mum.id).avatar.isEmpty());
		c.pause().stop().destroy();
	}

	/** The network drops after the avatar is sent: the progress closes with the error and the screen stays. */
	@Test
	public void lostNetworkBeforeTheProfileIsFetchedClosesTheProgress() throws Exception {
		f.signIn(mum);
		UserInfoScene screen = profile("user", 0);
		pickAvatar(screen);
		screen.onBackPressed();
		confirm();
		// The most recent dialog after confirming is the progress dialog. Clearing the active
		// network makes the upload's follow-up fail.
		Dialog progress = ShadowDialog.getLatestDialog();
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		waitFor(() -> !progress.isShowing());
		// The toast joins the failure prefix with the no-network string resource, and the screen
		// stays open.
		assertEquals("头像修改失败：" + screen.getString(R.string.NoNetworkConnection), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void friendGetsARemarkAChatAndIsDeleted() throws Exception {
		Store.User dad = f.user("13800000002", "爸爸");
		f.store.addFriends(mum.chatId, dad.chatId);
		f.signIn(mum);
		// A friend's userInfo is the toString of their entry in TIMHelper's contact list, opened
		// in mode 3.
		UserInfoScene screen = profile(TIMHelper.getInstance().getContactList().get(dad.chatId).toString(), 3);

		edit(screen, R.id.modify_remark, "老公");
		waitFor(() -> "老公".equals(text(screen, R.id.remark)));
		assertEquals("老公", ImServer.remark(mum.chatId, dad.chatId));
		// contacts changing elsewhere redraw the screen, and its one listener stays one
		int listeners = listeners("action_contact_changed");
		// Each broadcast is followed by idling the main looper, so the receiver runs before the
		// next broadcast goes out.
		for (int i = 0; i < 3; i++) {
			LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("action_contact_changed"));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(listeners, listeners("action_contact_changed"));

		screen.findViewById(R.id.talk).performClick();
		// Talk starts a C2C chat whose identify extra is the friend's chatId.
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(TIMConversationType.C2C, chat.getSerializableExtra("chatType"));
		assertEquals(dad.chatId, chat.getStringExtra("identify"));

		screen.findViewById(R.id.delete).performClick();
		confirm();
		// Both must hold: the screen is finishing and mum's friend list in the Store is empty.
		waitFor(() -> screen.isFinishing() && f.store.friendsOf(mum.chatId).isEmpty());
	}

	@Test
	public void strangerGetsAFriendRequestAndAnotherFamilysBabyAFollowRequest() {
		Store.User stranger = f.user("13800000003", "路人");
		// A baby created under the stranger belongs to another family, which is why it gets a
		// follow button rather than a friend request.
		Store.User otherBaby = f.store.createBaby(stranger.id, "小宝", "pw", "");
		f.signIn(mum);

		UserInfoScene screen = profile(json(stranger), 3);
		screen.findViewById(R.id.add).performClick();
		// Add sends a friend request, which appears as a pendency on the stranger's side with
		// mum's chatId as its sender.
		waitFor(() -> !ImServer.pendencies(stranger.chatId).isEmpty());
		assertEquals(mum.chatId, ImServer.pendencies(stranger.chatId).get(0).from);

		UserInfoScene baby = profile(json(otherBaby), 1);
		assertEquals("宝宝资料", baby.getSupportActionBar().getTitle().toString());
		// A follow request finishes the screen, and the Store then lists mum first among the
		// baby's pending follows.
		baby.findViewById(R.id.regard).performClick();
		waitFor(baby::isFinishing);
		assertEquals("发送关注请求成功,请等待宝宝帐号同意", ShadowToast.getTextOfLatestToast());
		assertEquals(mum.id, f.store.pendingFollows(otherBaby.id).get(0).id);
	}

	@Test
	public void babyQrCardIsSharedByLongPress() {
		Store.User baby = f.store.createBaby(mum.id, "宝宝", "pw", "");
		f.signIn(mum);
		UserInfoScene screen = profile(TIMHelper.getInstance().getContactList().get(baby.chatId).toString(), 3);

		// The QR card dialog shows the baby's id as its account and a decoded bitmap in its image.
		screen.findViewById(R.id.baby_qr_icon).performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		assertEquals(String.valueOf(baby.id), ((TextView) card.findViewById(R.id.account)).getText().toString());
		ImageView qr = card.findViewById(R.id.tdc_image);
		assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());

		qr.performLongClick();
		// A long press on the QR starts PlatformShareActivity with a picture path ending in
		// tdcTemp.
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals("cn.dorvemex.android.babyplan.platformshare.PlatformShareActivity", share.getComponent().getClassName());
		assertTrue(share.getStringExtra("picPath").endsWith("tdcTemp"));
	}
}
