/*
 * Robolectric tests of the share screen. Each one opens it from a bare caller through
 * UIHelper.showPlatformShareScene, taps one of its three targets, and checks the intent handed to
 * QQ, WeChat or the system share sheet, plus the toast and finishing where the screen reacts.
 * setUp saves a small picture file and makes WeChat look installed by giving the shadow package
 * manager its two share activities. One test also starts the stub server to fetch the shared page,
 * and tearDown stops it.
 */
package cn.dorvemex.android.babyplan.platformshare;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.common.UIHelper;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class PlatformShareActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private String pic;

	/** A picture the caller saved for sharing, and WeChat installed with its two share screens. */
	@Before
	public void setUp() throws Exception {
		File file = new File(app.getCacheDir(), "sharePic.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The file only has to exist: the tests compare its path and file URI, not its
			// contents.
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		}
		pic = file.getPath();
		// Each activity gets a SEND filter for images, so intent resolution on the shadow package
		// manager finds it.
		for (String screen : new String[] {"ShareImgUI", "ShareToTimeLineUI"}) {
			ComponentName c = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools." + screen);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataType("image/*");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
		}
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** Opens the share screen the way the callers do and taps the target with this label. */
	private PlatformShareActivity shareTo(String label, int shareType, String webUrl, String describe, String title) {
		// A bare activity stands in for the callers, and its shadow records the intent UIHelper
		// starts.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		UIHelper.showPlatformShareScene(caller, shareType, pic, webUrl, describe, title);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		// Built from that same intent, so the share screen reads the extras the callers send.
		PlatformShareActivity share = Robolectric.buildActivity(PlatformShareActivity.class, intent).setup().get();
		GridView grid = share.findViewById(R.id.share_gridview_id);
		List<String> labels = new ArrayList<String>();
		View target = null;
		for (int i = 0; i < grid.getChildCount(); i++) {
			String text = ((TextView) grid.getChildAt(i).findViewById(R.id.text_id)).getText().toString();
			labels.add(text);
			if (text.equals(label)) {
				target = grid.getChildAt(i).findViewById(R.id.image_id);
			}
		}
		// Fails if the grid shows any other targets or a different order, before the tap is
		// attempted.
		assertEquals("[QQ好友, 微信好友, 更多]", labels.toString());
		target.performClick();
		// The share starts when the menu has slid away.
		waitFor(() -> shadowOf(share).peekNextStartedActivity() != null || share.isFinishing());
		return share;
	}

	@Test
	public void qqGetsPictureAndItsAnswerClosesTheScreen() {
		PlatformShareActivity share = shareTo("QQ好友", 1, PlatformConstants.ACTION_SCENE_URL, "", "活动现场");
		// QQ is started for a result, so its answer can be replayed with receiveResult below.
		Intent toQq = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals("com.tencent.mobileqq", toQq.getPackage());
		assertEquals(pic, toQq.getStringExtra("imageLocalUrl"));
		assertEquals(5, toQq.getIntExtra("req_type", 0));

		// A reply whose key_response JSON has ret 0 must give the success toast and close the
		// screen.
		shadowOf(share).receiveResult(toQq, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0}"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	@Test
	public void qqGetsLinkToTheActivityPage() throws Exception {
		Store.Activity action = new Store.Activity();
		action.name = "春日绘画大赛";
		// startServer resets the store and starts the stub server at the configured URL; the link
		// below is built from the id the store gives the activity.
		TestSupport.startServer().createActivity(action);
		String url = PlatformConstants.getShareUrl(action.id, 7);
		PlatformShareActivity share = shareTo("QQ好友", 2, url, PlatformConstants.getActionJoinDescribe(3), "活动现场");
		Intent toQq = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(url, toQq.getStringExtra("targetUrl"));
		assertEquals("活动现场", toQq.getStringExtra("title"));
		assertEquals("宝宝的3号参赛作品，快来为TA加油吧！", toQq.getStringExtra("summary"));
		// Fetching the link from the stub server shows that it leads to a page naming the
		// activity.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(action.name));
		}
	}

	@Test
	public void weChatFriendsGetPicture() {
		PlatformShareActivity share = shareTo("微信好友", 1, "", "", "宝贝计划");
		// WeChat is started without a result request, so getNextStartedActivity finds it.
		Intent toWeChat = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, toWeChat.getAction());
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", toWeChat.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(pic)), toWeChat.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(share.isFinishing());
	}

	@Test
	public void weChatFriendsGetLink() {
		String url = PlatformConstants.getShareUrl(2);
		String describe = PlatformConstants.getActionAwardDescribe("春日绘画大赛", 1);
		PlatformShareActivity share = shareTo("微信好友", 2, url, describe, "活动现场");
		Intent toWeChat = shadowOf(share).getNextStartedActivity();
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", toWeChat.getComponent().getClassName());
		// The description and the link are joined with no separator.
		assertEquals(describe + url, toWeChat.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(new File(pic)), toWeChat.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void moreOpensAndroidShareWithPicture() {
		PlatformShareActivity share = shareTo("更多", 1, "", "这是宝宝的名片,请关注他/她吧", "宝贝计划");
		Intent send = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(new File(pic)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(share.isFinishing());
	}

	@Test
	public void moreSendsSoundLinkAsTextWithoutPicture() {
		pic = null; // a sound is shared as a link with no picture
		String url = PlatformConstants.getShareUrl(6, 7);
		String describe = PlatformConstants.getActionJoinDescribe(3);
		PlatformShareActivity share = shareTo("更多", 2, url, describe, "小树苗萌宝秀活动现场");
		Intent send = shadowOf(share).getNextStartedActivity();
		// Without a picture, the share falls back to plain text with a subject and no stream.
		assertEquals("text/plain", send.getType());
		assertEquals("小树苗萌宝秀活动现场", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(describe + url, send.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(share.isFinishing());
	}
}
