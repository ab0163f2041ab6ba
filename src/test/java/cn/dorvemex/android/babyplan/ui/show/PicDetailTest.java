/*
 * Drives a picture message from the feed through its detail screen. The fixture logs a parent in
 * against the stub server, serves a PNG and files it as the baby's message. Clicking the feed's
 * first row starts the detail, and the detail's more menu then saves, shares and deletes the
 * picture. Each result that arrives later is checked through waitFor on something visible: a
 * toast, a file, an empty feed.
 */
package cn.dorvemex.android.babyplan.ui.show;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static cn.dorvemex.android.babyplan.ui.show.ShowFixture.feed;
import static cn.dorvemex.android.babyplan.ui.show.ShowFixture.menu;
import static cn.dorvemex.android.babyplan.ui.show.ShowFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.Util.PathUtils;

/** A picture opened from the feed: view, save, share, delete. */
@RunWith(RobolectricTestRunner.class)
public class PicDetailTest {

	@After
	public void tearDown() {
		// Stops the server that ShowFixture started, so it does not outlive the test.
		TestSupport.stopServer();
	}

	@Test
	public void pictureShowsSavesSharesAndDeletes() throws Exception {
		ShowFixture f = new ShowFixture();
		String pic = f.png("show/pd.png");
		// Type 2 is the type that left(2) counts at the end, and target id 5 becomes id=5 in the
		// share link.
		f.message(2, 1, 3, "画画", pic, 5);
		ListView list = f.openFeed();
		// row(list, 0) asks the adapter for position 1, skipping the list's header.
		row(list, 0).findViewById(R.id.item_click).performClick();
		Intent intent = shadowOf(f.host).getNextStartedActivity();
		// Robolectric only records started activities, so the captured intent is built into the
		// detail here.
		PicDetail detail = Robolectric.buildActivity(PicDetail.class, intent).setup().get();
		waitFor(() -> detail.findViewById(R.id.pic).getVisibility() == View.VISIBLE);

		menu(detail, R.id.save_id);
		waitFor(() -> "图片已保存到手机".equals(ShadowToast.getTextOfLatestToast()));
		// The file is saved under the download path with the served name's last part, pd.png.
		assertTrue(new File(PathUtils.getDownLoadPath(), "pd.png").length() > 0);

		menu(detail, R.id.share_id);
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals("cn.dorvemex.android.babyplan.platformshare.PlatformShareActivity", share.getComponent().getClassName());
		assertEquals(2, share.getIntExtra("shareType", 0));
		assertTrue(share.getStringExtra("webUrl").endsWith("/web/activity.html?id=5&uid=" + f.baby.id));

		menu(detail, R.id.delete_id);
		// Delete only goes ahead once the confirm button of its alert is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm_btn).performClick();
		assertTrue(detail.isFinishing());
		waitFor(() -> feed(list).getCount() == 0);
		assertEquals(0, f.left(2).size());
	}
}
