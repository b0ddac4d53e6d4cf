/*
 * Serves red-packet list fragments to a ViewPager. Each page takes its tab title from a parallel
 * array.
 */
package com.eldalia.p2p.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.eldalia.p2p.ui.fragment.RedPacketListFragment;

import java.util.List;

/**
 * 红包列表ViewPager适配器
 */
public class RedPacketListFragmentAdapter extends FragmentPagerAdapter {

	private List<RedPacketListFragment> fragments;
	private String[] titles;

	 public RedPacketListFragmentAdapter(FragmentManager fragmentManager, String[] titles,
             List<RedPacketListFragment> fragments) {
         super(fragmentManager);
         this.titles = titles;
         this.fragments = fragments;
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
 		// Titles are matched to fragments by index, so the array must hold at least as many
 		// entries as there are fragments.
 		return titles[position];
 	}

}
