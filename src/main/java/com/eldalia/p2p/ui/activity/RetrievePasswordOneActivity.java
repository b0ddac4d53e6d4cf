/*
 * Handles the first step of resetting a login password. The user enters a mobile number, asks for
 * a code through the forgetPass endpoint, then submits that code to resetLoginPwd with mark set to
 * "1". When the server accepts it, the same code is passed as the validationCode extra to
 * RetrievePasswordTwoActivity, which sends it again with the new password. Both requests are
 * queued through HttpManager and answered in callbacks.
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
import com.eldalia.p2p.R;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.faq.ValidateUtils;
import com.eldalia.p2p.faq.VerifyCodeTimer;
import com.eldalia.p2p.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class RetrievePasswordOneActivity extends BaseActivity {

    //<editor-fold desc="field">

    private EditText mobileInput;
    private EditText codeInput;

    private Button nextButton;
    private Button getCodeButton;

    //</editor-fold>

    //<editor-fold desc="activity">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_retrieve_password_one);

        setStatusBarColor(R.color.transparent);

        initViews();
    }

    private void initViews() {
        initTitleBar(R.id.tb_retrieve_password_one);

        nextButton = findViewById(R.id.btn_retrieve_next);
        getCodeButton = findViewById(R.id.btn_retrieve_get_code);

        mobileInput = findViewById(R.id.et_retrieve_mobile);
        codeInput = findViewById(R.id.et_retrieve_code);

        // Both buttons report to this activity's onClick, which tells them apart by id.
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    //</editor-fold>

    //<editor-fold desc="method">

    private boolean checkInput() {
        // Stops at the first failing check: empty mobile, then invalid mobile, then empty code.
        // Only the code's presence is checked here; its content is judged by the server when
        // submitCode sends it.
        boolean isValidated = false;

        String mobile = mobileInput.getText().toString();
        String code = codeInput.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号");
        } else if (!ValidateUtils.isMobileNumber(mobile)) {
            showToast("请输入正确的手机号");
        } else if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
        } else {
            isValidated = true;
        }

        return isValidated;
    }

    private void requestVerifyCode(final String mobile) {
        final Map<String, String> params = new HashMap<String, String>();
        // The number is sent under the key phone here, whereas the register screen uses
        // accountName.
        params.put("phone", mobile);
        ApiRequest apiRequest = new ApiRequest(
                AppConfig.getPageUrl("forgetPass"), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success starts a 60-second countdown with 1-second ticks on
                        // getCodeButton. Any other code shows a fixed message rather than the
                        // server's description.
                        if (response.getString("code").equals("000000")) {
                            new VerifyCodeTimer(RetrievePasswordOneActivity.this, 60000L, 1000L, getCodeButton).start();
                            showToast("发送成功");
                        } else {
                            showToast("系统错误，请重试");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("发送验证码失败，请检查网络连接并稍后重试");
            }
        });

        HttpManager.getInstance(this).addToRequestQueue(apiRequest);
    }

    /**
     * Sends only the code, with mark "1". The mobile number is not part of this request.
     */
    private void submitCode() {
        final String code = codeInput.getText().toString();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("mark", "1");
        params.put("code", code);

        ApiRequest apiRequest = new ApiRequest(
                AppConfig.getPageUrl("resetLoginPwd"), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.logText("code", response.toJSONString());
                        // On success this activity stays on the back stack while step two opens.
                        // Any other code shows the server's description.
                        if (response.getString("code").equals("000000")) {
                            Intent intent = new Intent(RetrievePasswordOneActivity.this, RetrievePasswordTwoActivity.class);

                            intent.putExtra("validationCode", code);

                            startActivity(intent);
                        } else {
                            showToast(response.getString("description"));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("发送验证码失败，请检查网络连接并稍后重试");
            }
        });

        HttpManager.getInstance(this).addToRequestQueue(apiRequest);
    }

    //</editor-fold>

    //<editor-fold desc="responder">

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_retrieve_get_code:
                final String mobile = mobileInput.getText().toString();

                // The mobile checks are repeated inline here so a code can be requested while the
                // code field is still empty, which checkInput would reject.
                if (TextUtils.isEmpty(mobile)) {
                    showToast("请输入手机号码");
                } else if (!ValidateUtils.isMobileNumber(mobile)) {
                    showToast("请输入正确的手机号码");
                } else {
                    requestVerifyCode(mobile);
                }

                break;
            case R.id.btn_retrieve_next:
                // Submitting needs both a valid mobile and a non-empty code.
                if (checkInput()) {
                    submitCode();
                }

                break;
        }
    }

    //</editor-fold>
}
