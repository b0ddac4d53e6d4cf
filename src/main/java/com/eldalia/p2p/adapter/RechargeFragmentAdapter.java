/*
 * Serves a fixed list of BaseFragment pages to a ViewPager, in list order.
 */
package com.eldalia.p2p.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.eldalia.p2p.ui.base.BaseFragment;

import java.util.List;

/**
 * 充值页面ViewPager适配器
 */
public class RechargeFragmentAdapter extends FragmentPagerAdapter {

	private List<BaseFragment> fragments;

    public RechargeFragmentAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance held in the list, so each page keeps its fragment object.
        return fragments.get(position);
    }

}
