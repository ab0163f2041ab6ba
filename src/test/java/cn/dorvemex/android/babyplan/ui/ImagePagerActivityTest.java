/*
 * Drives the full-screen picture viewer with synthetic input. The viewer is opened either from a
 * feed row served by ShowFixture or from a local file through UIHelper. Each test waits for the
 * picture to load, or builds the viewer straight from the started intent, and then acts on the
 * PhotoView. A double tap zooms, a long press opens the save dialog whose button writes into the
 * download directory, and a single tap closes the viewer once delayed tap handling has run.
 */
package cn.dorvemex.android.babyplan.ui;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static cn.dorvemex.android.babyplan.ui.show.ShowFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.ui.show.ShowFixture;
import cn.dorvemex.photoview.PhotoView;

/** The full-screen viewer opened from a picture in the feed: zoom, save, tap to leave. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/**
	 * Sends one touch at (100, 100) with the given down time and event time. The pooled event is
	 * recycled after dispatch. DOWN and UP share the same down time, so together they form one
	 * tap.
	 */
	private static void touch(View v, int action, long down, long at) {
		MotionEvent e = MotionEvent.obtain(down, at, action, 100, 100, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void pictureZoomsSavesAndClosesOnTap() throws Exception {
		ShowFixture f = new ShowFixture();
		String pic = f.png("show/big.png");
		f.message(2, 1, 3, "大图", pic, 0);
		ListView list = f.openFeed();
		// Tapping the thumbnail makes the feed's host activity start the viewer, and that started
		// intent is used to build the pager.
		row(list, 0).findViewById(R.id.thumb_click).performClick();
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class,
				shadowOf(f.host).getNextStartedActivity()).setup().get();
		PhotoView image = pager.findViewById(R.id.image);
		// No gesture is sent until the progress layout is GONE.
		waitFor(() -> pager.findViewById(R.id.progress_layout).getVisibility() == View.GONE);

		// Two 50 ms taps start 150 ms apart, so the second DOWN comes 100 ms after the first UP.
		// The assertion below expects this to zoom the picture to scale 2.
		long t = SystemClock.uptimeMillis();
		touch(image, MotionEvent.ACTION_DOWN, t, t);
		touch(image, MotionEvent.ACTION_UP, t, t + 50);
		touch(image, MotionEvent.ACTION_DOWN, t + 150, t + 150);
		touch(image, MotionEvent.ACTION_UP, t + 150, t + 200);
		assertEquals(2f, image.getScale(), 0.01f);

		// The long press shows a dialog. Its save button leads to the saved toast and a file named
		// big.png, the same name as the source, in the download path.
		image.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.save_id).performClick();
		waitFor(() -> "图片已保存到手机".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(PathUtils.getDownLoadPath(), "big.png").exists());

		// A fresh uptime keeps this tap from pairing with the earlier ones. Idling 500 ms of
		// main-looper time runs the delayed single-tap handling, after which the pager is
		// finishing.
		t = SystemClock.uptimeMillis();
		touch(image, MotionEvent.ACTION_DOWN, t, t);
		touch(image, MotionEvent.ACTION_UP, t, t + 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(pager.isFinishing());
	}

	@Test
	public void aLocalPictureSavesOnLongPress() throws Exception {
		// A resource picture is copied into the common cache directory, so the viewer is given a
		// local file path rather than a feed message.
		File local = new File(PathUtils.getCacheCommonPath(), "local.png");
		try (java.io.InputStream in = ShowFixture.class.getResourceAsStream("pic.png")) {
			Files.write(local.toPath(), in.readAllBytes());
		}
		// A bare Activity acts as the launcher. showImagePagerScene starts the viewer from it with
		// the one-path list passed in both list arguments, starting at index 0.
		android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		ArrayList<String> paths = new ArrayList<>(Collections.singletonList(local.getPath()));
		UIHelper.showImagePagerScene(from, 4, paths, 0, paths);
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();

		// No wait for loading happens here; the long press is sent as soon as setup returns.
		pager.findViewById(R.id.image).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.save_id).performClick();
		waitFor(() -> "图片已保存到手机".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(PathUtils.getDownLoadPath(), "local.png").exists());
	}
}
