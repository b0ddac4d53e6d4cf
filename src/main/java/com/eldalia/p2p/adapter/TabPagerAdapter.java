/*
 * Serves fragments to a pager with a title for each page. The title list and fragment list are
 * read at the same position.
 */
package com.eldalia.p2p.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 自定义ViewPager适配器使用
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	private List<String> titles;
	private List<Fragment> fragments;

	protected TabPagerAdapter() {
		super(null);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

}
