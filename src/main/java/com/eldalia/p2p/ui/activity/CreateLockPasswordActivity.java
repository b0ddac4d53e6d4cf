package com.eldalia.p2p.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.PreferenceUtils;
import com.eldalia.p2p.ui.base.BaseActivity;
import com.eldalia.p2p.widgets.LockPatternView;

import java.util.List;

/**
 * 设置手势密码界面
 */
// The pattern is drawn twice; when both match and join at least 4 dots it is stored for the saved
// account and the lock is switched on. Then INTENT_JUMP_FLAG 0 (start-up, nobody logged in yet)
// logs the saved account in and opens the home page, 2 (after register) opens the personal tab,
// and none (gesture settings) just closes this screen.
public class CreateLockPasswordActivity extends BaseActivity {

    private Context context;
    private TextView tipsView;
    private LockPatternView patternView;
    /** 第一次绘制的手势 */
    // Null until a first pattern of 4 dots or more is drawn.
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_lock_password);
        context = this;
        initTitleBar(R.id.tb_create_lock_password);
        tipsView = findViewById(R.id.tv_create_lock_password_tips);
        patternView = findViewById(R.id.lpv_create_lock_password);
        patternView.setOnPatternListener(patternListener);
        patternView.setTactileFeedbackEnabled(true);
    }

    private LockPatternView.PatternListener patternListener = new LockPatternView.PatternListener() {
        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {

        }

        @Override
        public void onPatternDetected(List<LockPatternView.PatternCell> cells) {
            if (firstPattern == null) {
                if (cells.size() < 4) {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    tipsView.setText("至少连接4个点，请重新绘制");
                } else {
                    firstPattern = cells.toString();
                    patternView.clearPattern();
                    tipsView.setText("请再次绘制手势密码");
                }
            } else if (firstPattern.equals(cells.toString())) {
                savePattern(firstPattern);
            } else {
                firstPattern = null;
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                tipsView.setText("两次绘制的手势不一致，请重新绘制");
            }
        }
    };

    private void savePattern(String pattern) {
        String accountName = PreferenceUtils.getAccountName(context);
        PreferenceUtils.setLockPassword(context, accountName, pattern);
        PreferenceUtils.setLockPasswordSwitch(context, accountName, true);
        showToast("手势密码设置成功");
        int jumpFlag = getIntent().getIntExtra("INTENT_JUMP_FLAG", -1);
        if (jumpFlag == 0) {
            // As on start-up: the login runs on its own while the home page opens.
            AppUtils.login(context, accountName, PreferenceUtils.getAccountPassword(context), true,
                    null);
            openMainActivity(0);
        } else if (jumpFlag == 2) {
            openMainActivity(2);
        }
        finish();
    }
}
