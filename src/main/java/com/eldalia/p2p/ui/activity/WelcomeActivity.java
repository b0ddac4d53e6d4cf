/*
 * Splash screen that waits three seconds, routes by saved account state, then closes itself. With
 * no saved account it opens the main screen. With a lock password it either asks for that password
 * or logs in with the stored credentials. With an account but no lock password it sends the user
 * to create one.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.PreferenceUtils;
import com.eldalia.p2p.ui.base.BaseActivity;

/**
 * 启动页
 */

public class WelcomeActivity extends BaseActivity {
    private ImageView logoView;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setStatusBarColor(R.color.transparent);
        context = this;
        logoView = findViewById(R.id.iv_welcome_image);
        //go to the next screen after 3s
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String accountName = PreferenceUtils.getAccountName(context);
                Intent intent = new Intent();
                if (TextUtils.isEmpty(accountName)) {
                    intent.setClass(context, MainActivity.class);
                } else if (PreferenceUtils.hasLockPassword(context, accountName)) {
                    // When the lock switch is on, the check screen is told to continue to the main
                    // screen after a successful check.
                    if (PreferenceUtils.isLockPasswordSwitchOn(context, accountName)) {
                        intent.setClass(context, CheckLockPasswordActivity.class);
                        intent.putExtra("INTENT_JUMP_MAIN", true);
                    } else {
                        // Login starts with the stored name and password, and the main screen
                        // opens without waiting for it to finish.
                        AppUtils.login(context, PreferenceUtils.getAccountName(context),
                                PreferenceUtils.getAccountPassword(context), true, null);
                        intent.setClass(context, MainActivity.class);
                    }
                } else {
                    intent.setClass(context, CreateLockPasswordActivity.class);
                    intent.putExtra("INTENT_JUMP_FLAG", 0);
                }
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back does not return to it.
                finish();
            }
        }, 3000L);
    }
}
