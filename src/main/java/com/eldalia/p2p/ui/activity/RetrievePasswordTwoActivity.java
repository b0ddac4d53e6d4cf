/*
 * Handles the second step of the password reset. It reads the code passed by the first step,
 * checks that both password fields are filled and equal, and posts the code, password and repeated
 * password to resetLoginPwd with an empty mark. Success shows a message and opens LoginActivity;
 * any other code or a failed request only shows a toast.
 */
package com.eldalia.p2p.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.R;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class RetrievePasswordTwoActivity extends BaseActivity {

    //<editor-fold desc="field">

    private String validationCode;

    private EditText newPasswordInput;
    private EditText repeatPasswordInput;

    private Button submitButton;

    //</editor-fold>

    //<editor-fold desc="activity">


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_retrieve_password_two);

        setStatusBarColor(R.color.transparent);

        initViews();
    }

    private void initViews() {
        initTitleBar(R.id.tb_retrieve_password_two);

        // If the screen is opened without this extra, validationCode is null and is sent as such.
        validationCode = getIntent().getStringExtra("validationCode");

        newPasswordInput = findViewById(R.id.et_retrieve_new_password);
        repeatPasswordInput = findViewById(R.id.et_retrieve_repeat_new_password);

        submitButton = findViewById(R.id.btn_retrieve_submit);
        submitButton.setOnClickListener(this);
    }

    //</editor-fold>

    //<editor-fold desc="method">

    private boolean checkInput() {
        // No format rule applies here, only emptiness and equality. For example, "abc" twice
        // passes, while "abc" and "abd" show the mismatch toast.
        boolean isValidated = false;

        String newPassword = newPasswordInput.getText().toString();
        String repeatPassword = repeatPasswordInput.getText().toString();

        if (TextUtils.isEmpty(newPassword)) {
            showToast("请输入密码");
        } else if (TextUtils.isEmpty(repeatPassword)) {
            showToast("请确认密码");
        } else if (!newPassword.equals(repeatPassword)) {
            showToast("两次输入的密码不一致");
        }
        else{
            isValidated = true;
        }

        return isValidated;
    }

    private void submitNewPassword() {
        final String newPassword = newPasswordInput.getText().toString();
        final String repeatPassword = repeatPasswordInput.getText().toString();
        final Map<String, String> params = new HashMap<String, String>();
        // The first step posts to the same URL with mark "1" and only the code. This step sends an
        // empty mark plus both password fields.
        params.put("mark", "");
        params.put("code", validationCode);
        params.put("password", newPassword);
        // Both copies are sent even though checkInput has already required them to be equal.
        params.put("rePassword", repeatPassword);

        ApiRequest apiRequest = new ApiRequest(
                AppConfig.getPageUrl("resetLoginPwd"), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.logText("code", response.toJSONString());
                        if (response.getString("code").equals("000000")) {
                            showToast("修改密码成功");
                            // This activity is not finished here; LoginActivity opens on top of
                            // it.
                            openActivity(LoginActivity.class);
                        }
                        else{
                            showToast("修改密码失败,请稍后重试");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("网络错误，请检查网络连接并稍后重试");
            }
        });

        HttpManager.getInstance(this).addToRequestQueue(apiRequest);
    }

    //</editor-fold>

    //<editor-fold desc="responder">

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.btn_retrieve_submit:
                // The request is sent only after checkInput passes, so every submitted pair is
                // non-empty and equal.
                if(checkInput()){
                    submitNewPassword();
                }

                break;
        }
    }

    //</editor-fold>
}
