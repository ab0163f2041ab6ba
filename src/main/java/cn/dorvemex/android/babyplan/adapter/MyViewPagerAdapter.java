/*
 * Builds the five pager pages on demand, mapping positions 0 to 4 to fixed fragment classes; only
 * the page at position 1 is handed the callback given to the constructor, so that fragment can
 * report back to its host.
 */
package cn.dorvemex.android.babyplan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.dorvemex.android.babyplan.ui.fragmnet.BaseFragment;
import cn.dorvemex.android.babyplan.ui.fragmnet.DearCenterFragment;
import cn.dorvemex.android.babyplan.ui.fragmnet.OrderSceneFragment;
import cn.dorvemex.android.babyplan.ui.fragmnet.ReportSceneFragment;
import cn.dorvemex.android.babyplan.ui.fragmnet.SettingSceneFragment;
import cn.dorvemex.android.babyplan.ui.fragmnet.ShowSceneFragment;

public class MyViewPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * Kept from construction and attached to the position-1 fragment each time getItem creates
	 * one.
	 */
	ShowSceneFragment.FragmentCallback fragmentCallback;

	public MyViewPagerAdapter(FragmentManager fm, ShowSceneFragment.FragmentCallback fragmentCallback) {
		super(fm);
		this.fragmentCallback = fragmentCallback;
	}
	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment;
		switch(position){
		case 0:             
			fragment = new DearCenterFragment();
			break;
		case 1:
			fragment = new ShowSceneFragment();
			((ShowSceneFragment)fragment).setFragmentCallback(fragmentCallback);
			break;
		case 2:
			fragment = new OrderSceneFragment();
			break;
		case 3:
			fragment = new ReportSceneFragment();
			break;
		case 4:
			fragment = new SettingSceneFragment();
			break;
		default:
			// Positions outside 0 to 4 are rejected; the pager asks only for positions below
			// getCount, which is 5.
			throw new IllegalArgumentException("unknown position " + position);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 5;
	}
}
