/*
 * Changes the login password. It validates the three inputs locally, posts them to user/updatePwd,
 * and on success logs the user out and opens the login screen. Validation stops at the first
 * problem and shows one toast for it.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.faq.ValidateUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改登录密码界面
 */

public class UpdatePasswordActivity extends BaseActivity {
    private EditText oldPasswordInput, newPasswordInput, repeatPasswordInput;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        setStatusBarColor(R.color.transparent);
        initViews();
    }

    private void initViews() {
        initTitleBar(R.id.tb_update_password);
        oldPasswordInput = findViewById(R.id.et_old_password);
        newPasswordInput = findViewById(R.id.et_new_password);
        repeatPasswordInput = findViewById(R.id.et_repeat_new_password);
        submitButton = findViewById(R.id.btn_update_password_submit);

        submitButton.setOnClickListener(this);
    }

    /**
     * Checks run in order: the old password is present and 6 to 16 characters, the new one is
     * present and passes ValidateUtils.isValidPassword, and the repeat is present and equal to the
     * new one. For example, a 5-character old password stops at the length toast even if both new
     * fields are empty.
     */
    private boolean validateInput() {
        boolean submit = false;
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String repeatPassword = repeatPasswordInput.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            showToast("请输入当前密码");
        } else if (oldPassword.length() < 6 || oldPassword.length() > 16) {
            showToast("密码长度6-16位");
        } else if (TextUtils.isEmpty(newPassword)) {
            showToast("请输入新密码");
        } else if (!ValidateUtils.isValidPassword(newPassword)) {
            showToast("密码为6-16位字母和数字组合");
        } else if (TextUtils.isEmpty(repeatPassword)) {
            showToast("请确认新密码");
        } else if (!newPassword.equals(repeatPassword)) {
            showToast("两次输入的密码不一致");
        } else {
            submit = true;
        }
        return submit;
    }

    /**
     * 提交修改登录密码请求
     */
    private void submitPasswordChange() {
        showLoadingDialog("修改登录密码中");
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = repeatPasswordInput.getText().toString();
        Map<String, String> params = new HashMap<>();
        // Both copies of the new password are sent, so the server receives the confirmation as
        // well.
        params.put("pwd", oldPassword);
        params.put("onePwd", newPassword);
        params.put("twoPwd", confirmPassword);

        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/updatePwd"),
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.logText("json", response.toJSONString());
                        String code = response.getString("code");
                        // Success is the six-zero code; any other code shows the server's
                        // description.
                        if (code.equals("000000")) {
                            showToast("修改登录密码成功");
                            // Ends the session before opening the login screen, with extras that
                            // mark this as a password change.
                            AppUtils.logout(UpdatePasswordActivity.this); //退出登录
                            Intent intent = new Intent(UpdatePasswordActivity.this, LoginActivity.class);
                            intent.putExtra("INTENT_CHANGE_PASSWORD_FLAG", true);
                            intent.putExtra("INTENT_JUMP_FLAG", 2);
                            startActivity(intent);
                        } else {
                            showToast(response.getString("description"));
                        }
                        // Runs after either branch, so the dialog closes whether or not the change
                        // succeeded.
                        dismissLoadingDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast("网络异常，请稍后重试");
                        dismissLoadingDialog();
                    }
                });
        HttpManager.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_update_password_submit:
                if (validateInput()) {
                    submitPasswordChange();
                }
                break;
        }
    }
}
