/*
 * Exercises the reports tab, the two list fragments its view pager holds, the report list screen
 * and the report detail screen, against the stub server through ShowFixture. Tests seed type 3
 * messages, which the learning tab lists, and type 4 messages, which the exam tab lists. They find
 * a tab's fragment by the pager's tag and wait on adapter counts, because pages load
 * asynchronously. Deleting a report in a detail screen must update the list that opened it. Each
 * test builds its own ShowFixture, and tearDown stops the server.
 */
package cn.dorvemex.android.babyplan.ui.fragmnet;

import static android.os.Looper.getMainLooper;
import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.bean.PullDownLayout;
import cn.dorvemex.android.babyplan.ui.report.ReportListFragment;
import cn.dorvemex.android.babyplan.ui.report.ReportListScene;
import cn.dorvemex.android.babyplan.ui.report.ReportScene;
import cn.dorvemex.android.babyplan.ui.show.ShowFixture;
import server.Store;

/** Tab 3, learning and exam reports against stubs/server, and a report opened from it. */
@RunWith(RobolectricTestRunner.class)
public class ReportSceneFragmentTest {

	/**
	 * Each test starts the server through its own ShowFixture, so stopping it here is the only
	 * shared cleanup.
	 */
	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** The list of report tab i (0 learning, 1 exam), once shown. */
	private static View tab(ReportSceneFragment reports, int i) {
		// Null until the pager has created that page, which is why the waits below check for null
		// first.
		android.support.v4.app.Fragment list = list(reports, i);
		return list == null ? null : list.getView();
	}

	private static ReportListFragment list(ReportSceneFragment reports, int i) {
		// FragmentPagerAdapter tags each page "android:switcher:" plus the pager id, ":" and the
		// position. That tag lets the test find a page without reaching the adapter.
		return (ReportListFragment) reports.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.report_view_pager + ":" + i);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void learningReportsPageOpenAndDelete() throws Exception {
		ShowFixture f = new ShowFixture();
		String pic = f.png("report/r.png");
		// Report i is moved back 60*(12-i) seconds: report 0 is 720 s older and report 11 is 60 s
		// older, so report 11 is the newest.
		for (int i = 0; i < 12; i++) {
			Store.Message m = f.message(3, 0, 3, "", pic, 0);
			m.title = "学习报告" + i;
			m.created -= 60 * (12 - i);
		}
		ReportSceneFragment reports = new ReportSceneFragment();
		f.host = Robolectric.buildActivity(ShowFixture.Host.class).setup().get();
		f.host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, reports).commitNow();
		// The exam tab starts with no reports, so it must show its empty view and the
		// exam-specific empty text.
		waitFor(() -> tab(reports, 1) != null && tab(reports, 1).findViewById(R.id.layout_empty_data).getVisibility() == View.VISIBLE);
		assertEquals("还没有考试报告", text(tab(reports, 1), R.id.layout_empty_data_text));
		for (int i = 0; i < 2; i++) {
			f.message(4, 0, 3, "", pic, 0).title = "考试报告" + i;
		}
		// Only the exam page is refreshed here; the learning page loads on its own.
		list(reports, 1).onRefresh();
		RecyclerView exams = tab(reports, 1).findViewById(R.id.report_list_view);
		waitFor(() -> exams.getAdapter().getItemCount() == 2);

		RecyclerView list = tab(reports, 0).findViewById(R.id.report_list_view);
		// The first page holds 11 of the 12 learning reports; the 12th arrives only after
		// scrolling near the end.
		waitFor(() -> list.getAdapter().getItemCount() == 11);
		list.scrollToPosition(10);
		waitFor(() -> list.getAdapter().getItemCount() == 12);
		list.scrollToPosition(0);
		waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
		View row = list.findViewHolderForAdapterPosition(1).itemView;
		// Newest first: report 11 sits at position 0 and report 10 at position 1.
		assertEquals("学习报告10", text(row, R.id.report_title_text));

		row.findViewById(R.id.report_detail_btn).performClick();
		Intent intent = shadowOf(f.host).getNextStartedActivity();
		// The detail screen receives the report type, 3 for this learning report.
		assertEquals(3, intent.getIntExtra("type", 0));
		ReportScene report = Robolectric.buildActivity(ReportScene.class, intent).setup().get();
		assertEquals("学习报告10", text(report, R.id.txt));
		waitFor(() -> report.findViewById(R.id.pic).getVisibility() == View.VISIBLE);

		ShowFixture.menu(report, R.id.delete_id);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm_btn).performClick();
		// Confirming the delete finishes the detail screen.
		waitFor(report::isFinishing);
		// The learning list shrinks from 12 to 11 without the test refreshing it.
		waitFor(() -> list.getAdapter().getItemCount() == 11);
		assertEquals(10, f.left(3).size());
		assertTrue(f.left(3).stream().noneMatch(m -> m.title.equals("学习报告10")));
		// Deleting a learning report leaves the exam list untouched.
		assertEquals(2, exams.getAdapter().getItemCount());

		waitFor(() -> exams.findViewHolderForAdapterPosition(0) != null);
		exams.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.report_detail_btn).performClick();
		ReportScene exam = Robolectric.buildActivity(ReportScene.class, shadowOf(f.host).getNextStartedActivity()).setup().get();
		ShowFixture.menu(exam, R.id.delete_id);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm_btn).performClick();
		waitFor(() -> exams.getAdapter().getItemCount() == 1);
		assertEquals(1, f.left(4).size());
		// Deleting an exam leaves the learning list's 11 rows untouched.
		assertEquals(11, list.getAdapter().getItemCount());
	}

	/**
	 * Scrolling at the bottom asks for each page once: all 30 reports arrive, "no more" shows once;
	 * the newest, whose picture has no width, opens.
	 */
	@Test
	public void scrollingAtTheBottomLoadsEachPageOnce() throws Exception {
		ShowFixture f = new ShowFixture();
		String pic = f.png("report/r.png");
		// Report i is i seconds older, so creation order is also newest-first order.
		for (int i = 0; i < 30; i++) {
			f.message(3, 0, 3, "", pic, 0).created -= i;
		}
		// Gives the first report in the fixture's list a picture URL with no width or height; the
		// test expects this report to be the newest one, in row 0.
		f.left(3).get(0).resource = "{\"url\":\"" + pic + "\"}";
		ReportSceneFragment reports = new ReportSceneFragment();
		f.host = Robolectric.buildActivity(ShowFixture.Host.class).setup().get();
		f.host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, reports).commitNow();
		waitFor(() -> tab(reports, 0) != null);
		RecyclerView list = tab(reports, 0).findViewById(R.id.report_list_view);
		waitFor(() -> list.getAdapter().getItemCount() == 11 && list.findViewHolderForAdapterPosition(0) != null);
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.report_detail_btn).performClick();
		// With no width the detail intent carries thumbHeight 0.
		assertEquals(0, shadowOf(f.host).getNextStartedActivity().getIntExtra("thumbHeight", -1));
		// Each pass scrolls far past the end and then nudges up and down for a fresh scroll event
		// at the bottom. It waits for the next count (21, 31, then 30) before the next pass, so
		// each page is asked for only after the previous one arrived.
		for (int rows : new int[] {21, 31, 30}) {
			list.scrollBy(0, 100000);
			list.scrollBy(0, -1);
			list.scrollBy(0, 1);
			waitFor(() -> list.getAdapter().getItemCount() == rows);
		}
		// Once the final page is in, the "no more" toast appears.
		assertEquals(f.host.getString(R.string.haveNoMoreMessage), ShadowToast.getTextOfLatestToast());
		// Another nudge at the bottom after everything has loaded.
		list.scrollBy(0, -1);
		list.scrollBy(0, 1);
		// About a second of idling gives any further load or toast time to appear before counting
		// toasts.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idle();
		}
		// Still one toast, so reaching the bottom again neither shows "no more" a second time nor
		// starts another load.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** The report list screen: rows without a width or a picture, a "more" without network, a delete. */
	@Test
	public void reportListScreenPicturesMoreAndDelete() throws Exception {
		ShowFixture f = new ShowFixture();
		String a = f.png("report/a.png"), b = f.png("report/b.png"), pic = f.png("report/r.png");
		// Nine plain reports sit 10 to 18 s back. The three custom ones below are 3, 2 and 1 s
		// back, so they sort newest as 没有图, 没有宽, 有图.
		for (int i = 0; i < 9; i++) {
			f.message(3, 0, 3, "", pic, 0).created -= 10 + i;
		}
		f.store.addMessage(f.baby.id, 3, 0, 3, "有图", "", "{\"url\":\"" + b + "\",\"width\":40,\"height\":30}", null, 0).created -= 3;
		f.store.addMessage(f.baby.id, 3, 0, 3, "没有宽", "", "{\"url\":\"" + a + "\"}", null, 0).created -= 2;
		f.store.addMessage(f.baby.id, 3, 0, 3, "没有图", "", "{}", null, 0).created -= 1;
		ReportListScene scene = Robolectric.buildActivity(ReportListScene.class,
				new Intent().putExtra("reportListType", 3)).setup().get();
		ListView list = ((PullDownLayout) ((ViewGroup) scene.findViewById(R.id.report_layout_id)).getChildAt(0)).getListView();
		waitFor(() -> list.getCount() == 12);

		// Row 2 is 有图, whose picture b must be the image at the pager's starting position.
		ShowFixture.row(list, 2).findViewById(R.id.itemclick_id).performClick();
		Intent pager = shadowOf(scene).getNextStartedActivity();
		assertEquals(b, pager.getStringArrayListExtra("imagesUrl").get(pager.getIntExtra("imagesPosition", -1)));

		ConnectivityManager cm = (ConnectivityManager) scene.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The saved network info is cleared so that tapping "more" fails and the footer falls back
		// to 更多信息. The info is then restored for the real load.
		shadowOf(cm).setActiveNetworkInfo(null);
		TextView more = scene.findViewById(R.id.pulldown_footer_text);
		((View) more.getParent()).performClick();
		waitFor(() -> more.getText().toString().equals("更多信息"));
		shadowOf(cm).setActiveNetworkInfo(net);
		((View) more.getParent()).performClick();
		waitFor(() -> list.getCount() == 14);

		// Row 1 is 没有宽, whose picture has no width, so thumbHeight is 0.
		ShowFixture.row(list, 1).findViewById(R.id.layout).performClick();
		Intent intent = shadowOf(scene).getNextStartedActivity();
		assertEquals(0, intent.getIntExtra("thumbHeight", -1));
		ReportScene report = Robolectric.buildActivity(ReportScene.class, intent).setup().get();
		assertEquals("没有宽", text(report, R.id.txt));
		ShowFixture.menu(report, R.id.delete_id);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm_btn).performClick();
		// After the delete the list is one row shorter and the success toast shows.
		waitFor(() -> list.getCount() == 13);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
