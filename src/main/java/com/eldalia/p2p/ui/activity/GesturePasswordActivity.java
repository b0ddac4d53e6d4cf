package com.eldalia.p2p.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.PreferenceUtils;
import com.eldalia.p2p.ui.base.BaseActivity;

/**
 * 手势密码设置界面
 */
// Switches the lock of the saved account on or off, and resets the pattern in
// CreateLockPasswordActivity. Switching on without a pattern goes there too.
public class GesturePasswordActivity extends BaseActivity {

    private String accountName;
    private CheckBox switchBox;
    private TextView resetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_password);
        accountName = PreferenceUtils.getAccountName(this);
        initTitleBar(R.id.tb_gesture_password);
        switchBox = findViewById(R.id.cb_gesture_password_switch);
        resetView = findViewById(R.id.tv_gesture_password_reset);
        switchBox.setOnClickListener(this);
        resetView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on return, since setting a pattern also switches the lock on.
        switchBox.setChecked(PreferenceUtils.isLockPasswordSwitchOn(this, accountName));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cb_gesture_password_switch:
                if (switchBox.isChecked() && !PreferenceUtils.hasLockPassword(this, accountName)) {
                    openActivity(CreateLockPasswordActivity.class);
                } else {
                    PreferenceUtils.setLockPasswordSwitch(this, accountName, switchBox.isChecked());
                }
                break;
            case R.id.tv_gesture_password_reset:
                openActivity(CreateLockPasswordActivity.class);
                break;
        }
    }
}
