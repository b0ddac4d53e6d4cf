/*
 * Pages a ViewPager through a fixed list of ready-made views: instantiateItem adds the list's view
 * to the container and returns that view as the page key. This is why isViewFromObject compares
 * identity and destroyItem removes the same view.
 */
package com.eldalia.p2p.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页广告轮播适配器，每页一个给定的View
 */
public class AdPagerAdapter extends PagerAdapter {

	private List<View> views;

	public AdPagerAdapter(List<View> views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
