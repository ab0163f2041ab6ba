/*
 * Builds the reports tab as a ViewPager of ReportListFragment pages linked to a TabLayout, one
 * page per TYPES entry, each titled from TITLES at the same index.
 */
package cn.dorvemex.android.babyplan.ui.fragmnet;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.ui.report.ReportListFragment;

/**
 * The reports tab: learning reports (type 3) and exam reports (type 4), one list each, under two
 * tabs.
 */
public class ReportSceneFragment extends BaseFragment {
	/**
	 * TYPES and TITLES are parallel arrays: index 0 is type 3 with the learning title and index 1
	 * is type 4 with the exam title. getCount follows TYPES, so both arrays must keep the same
	 * length.
	 */
	private static final int[] TYPES = { 3, 4 };
	private static final int[] TITLES = { R.string.learn_report, R.string.exam_report };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_report_scene, container, false);
		ViewPager pager = (ViewPager) view.findViewById(R.id.report_view_pager);
		// The child fragment manager is used because the pages are nested inside this fragment and
		// must follow its lifecycle.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return ReportListFragment.newInstance(TYPES[position]);
			}

			@Override
			public int getCount() {
				return TYPES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(TITLES[position]);
			}
		});
		((TabLayout) view.findViewById(R.id.report_tab_layout)).setupWithViewPager(pager);
		return view;
	}
}
