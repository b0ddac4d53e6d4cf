/*
 * Makes each PullToRefreshListView in the array one ViewPager page, using the list view itself as
 * the page key. The array is kept by reference and its length fixes the page count. The same list
 * view objects are added back after destroyItem takes them out.
 */
package com.eldalia.p2p.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 我的投资分页适配器
 */
public class MyInvestmentPagerAdapter extends PagerAdapter {

	private PullToRefreshListView[] listViews;

	public MyInvestmentPagerAdapter(PullToRefreshListView[] listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(listViews[position]);
		return listViews[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
