/*
 * Collects phone and password, checks that neither is empty, and hands them to AppUtils.login with
 * a callback. On success it opens the main activity at the place INTENT_JUMP_FLAG names and
 * closes. On failure it shows the message returned. The register and forgotten-password links open
 * their own screens.
 */
package com.eldalia.p2p.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.listener.OnRequestFinishedListener;
import com.eldalia.p2p.ui.base.BaseActivity;

/**
 * 登录界面
 */
// After a login it goes on as INTENT_JUMP_FLAG asks: 2 the personal tab, 99 the featured project
// of the home page, 98 back to the project screen, none the home page.
public class LoginActivity extends BaseActivity {

    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView registerView;
    private TextView forgetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    private void initViews() {
        initTitleBar(R.id.tb_login);
        accountInput = findViewById(R.id.et_login_account);
        passwordInput = findViewById(R.id.et_login_password);
        loginButton = findViewById(R.id.btn_login);
        registerView = findViewById(R.id.tv_login_register);
        forgetView = findViewById(R.id.tv_login_forget);

        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetView.setOnClickListener(this);
    }

    private void login() {
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showToast("请输入手机号");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else {
            // The dialog stays up until the login callback runs, and the callback dismisses it on
            // both outcomes.
            showLoadingDialog("正在登录中...");
            AppUtils.login(this, account, password, false, new OnRequestFinishedListener() {
                @Override
                public void onRequestFinished(boolean success, String message) {
                    dismissLoadingDialog();
                    if (success) {
                        // Defaults to 0 when the extra is absent, so a plain login calls
                        // openMainActivity(0), which shows the home page.
                        int jumpFlag = getIntent().getIntExtra("INTENT_JUMP_FLAG", 0);
                        // 98: the project screen below this one goes on by itself.
                        if (jumpFlag != 98) {
                            openMainActivity(jumpFlag);
                        }
                        // Runs after every successful login, 98 included, so this screen leaves
                        // the back stack.
                        finish();
                    } else {
                        // The message comes from AppUtils.login and is shown as it was returned.
                        showToast(message);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Lets the base class see the click before the ids handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_login_register:
                openActivity(RegisterActivity.class);
                break;
            case R.id.tv_login_forget:
                openActivity(RetrievePasswordOneActivity.class);
                break;
        }
    }
}
