/*
 * Drives the first-login profile screen against the stub server and the IM stub. A user is
 * created, LoginTest.logIn returns the intent that opens the profile screen, and filledIn types a
 * nickname and answers the camera and crop requests with real picture files. One test taps enter
 * and checks the server, the local user info and the main screen that follows. The other removes
 * the network right after enter and checks that the progress dialog closes with the no-network
 * toast. tearDown stops the server after each test.
 */
package cn.dorvemex.android.babyplan.ui;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static cn.dorvemex.android.babyplan.ui.LoginTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import com.tencent.imstub.ImServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class EditUserInfoTest {
	private static final String PHONE = "13800138000";

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** The device's media store: a camera picture named by a file stays at that file. */
	public static class DeviceMediaStore extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The other provider operations are inert, returning null or 0.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The device's camera or cropper: writes a picture where the intent asks, and answers. */
	private static void device(Activity a, Intent request, Intent answer) throws Exception {
		// EXTRA_OUTPUT must be a file URI, because its path is opened directly as a file.
		Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			// A real 200 by 200 PNG, so the screen gets a decodable picture at the path it asked
			// for.
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		// Delivers the answer to the screen as the result of that same request.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, answer);
	}

	/** The first-login profile with a nickname typed and a camera picture cropped as the avatar. */
	private static EditUserInfo filledIn(Intent profile) throws Exception {
		// Registered under the media store's authority before the screen is built, so the screen's
		// provider calls reach this stub.
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
		EditUserInfo a = Robolectric.buildActivity(EditUserInfo.class, profile).setup().get();
		((EditText) a.findViewById(R.id.nick_name)).setText("小明妈妈");
		click(a, R.id.thumb);
		// The latest dialog is the chooser shown by the avatar tap.
		ShadowDialog.getLatestDialog().findViewById(R.id.takephoto_id).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera answers with no data; the picture exists only as the written file.
		device(a, camera, null);
		// The crop request only appears once the camera result has been delivered.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		device(a, crop, new Intent("inline-data"));
		return a;
	}

	/** Native graphics, as the start command runs the app: the avatar file is read through java.io. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void nicknameAndCameraAvatarThenMainScreen() throws Exception {
		Store store = TestSupport.startServer();
		// Resets the IM stub alongside the store.
		ImServer.reset();
		Store.User user = store.createUser(PHONE, "abc123", "", "");
		EditUserInfo a = filledIn(LoginTest.logIn(PHONE, "abc123"));

		click(a, R.id.enter);
		// Runs the main looper until the save completes and the screen closes.
		waitFor(a::isFinishing);
		assertEquals("cn.dorvemex.android.babyplan.ui.section.view.MainActivity_",
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Store.User saved = store.userById(user.id);
		assertEquals("小明妈妈", saved.nickname);
		assertNotNull(store.file(saved.avatar.replaceFirst("^https?://[^/]+", "")));
		// The locally cached user info carries the new nickname too.
		assertEquals("小明妈妈", UserInfo.getUserInfo(RuntimeEnvironment.getApplication()).getmNickName());
	}

	/** The network drops after the change is sent: the progress closes with the error and the user stays. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void lostNetworkBeforeTheProfileIsFetchedClosesTheProgress() throws Exception {
		Store store = TestSupport.startServer();
		ImServer.reset();
		Store.User user = store.createUser(PHONE, "abc123", "", "");
		EditUserInfo a = filledIn(LoginTest.logIn(PHONE, "abc123"));
		click(a, R.id.enter);
		// Taken right after the tap, when the newest dialog is the save progress.
		Dialog progress = ShadowDialog.getLatestDialog();
		// From here on, the connectivity manager reports no active network.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		waitFor(() -> !progress.isShowing());
		assertEquals(a.getString(R.string.NoNetworkConnection), ShadowToast.getTextOfLatestToast());
		// The change reached the server before the network dropped.
		assertEquals("小明妈妈", store.userById(user.id).nickname);
		// The profile screen stays open.
		assertFalse(a.isFinishing());
	}
}
