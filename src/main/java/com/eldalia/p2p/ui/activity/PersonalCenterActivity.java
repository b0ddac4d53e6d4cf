/*
 * Shows the personal center layout with a transparent status bar and has no further logic.
 */
package com.eldalia.p2p.ui.activity;

import android.os.Bundle;

import com.eldalia.p2p.R;
import com.eldalia.p2p.ui.base.BaseActivity;

public class PersonalCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        setStatusBarColor(R.color.transparent);
    }
}
