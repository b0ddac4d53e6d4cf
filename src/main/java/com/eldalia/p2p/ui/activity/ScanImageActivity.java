/*
 * Shows images full screen. It takes a list of image URLs and a start index from the launching
 * intent, hands the list to an ImageDetailPagerAdapter on a HackyViewPager, and opens the pager at
 * that index. The index is 0 when INTENT_INDEX is absent.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.eldalia.p2p.R;
import com.eldalia.p2p.adapter.ImageDetailPagerAdapter;
import com.eldalia.p2p.ui.base.BaseActivity;
import com.eldalia.p2p.widgets.HackyViewPager;

import java.util.ArrayList;

public class ScanImageActivity extends BaseActivity {

    //<editor-fold desc="field">

    private HackyViewPager contentViewPager;

    //</editor-fold>

    //<editor-fold desc="activity">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_image);

        Intent intent = getIntent();

        ArrayList<String> urls = intent.getStringArrayListExtra("INTENT_URLS");
        int pos = intent.getIntExtra("INTENT_INDEX", 0);
        contentViewPager = findViewById(R.id.vp_scan_image_content);
        contentViewPager.setAdapter(new ImageDetailPagerAdapter(getSupportFragmentManager(), urls));
        // The adapter is set first, so the pager has pages to move to when the start index is
        // applied.
        contentViewPager.setCurrentItem(pos);
    }

    //</editor-fold>
}
