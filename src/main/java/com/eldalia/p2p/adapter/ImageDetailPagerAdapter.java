/*
 * Pages through a list of image URLs. Each page is an ImageDetailFragment that receives its URL as
 * an argument.
 */
package com.eldalia.p2p.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.eldalia.p2p.ui.fragment.ImageDetailFragment;

import java.util.ArrayList;

public class ImageDetailPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<String> imageUrls;

    public ImageDetailPagerAdapter(FragmentManager fragmentManager, ArrayList<String> imageUrls) {
        super(fragmentManager);
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Fragment getItem(int position) {
        String url = imageUrls.get(position);
        // A new fragment is built per call. Its URL travels in the arguments bundle under
        // "BUNDLE_IMAGE_URL", which survives when the state pager destroys and rebuilds pages.
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_IMAGE_URL", url);
        fragment.setArguments(bundle);
        return fragment;
    }

}
