/*
 * Sets or changes the trade password: it checks real-name status and the bound phone, then
 * requires an SMS code before submitting. Startup runs a chain of callbacks. loadData shows a
 * loading dialog and asks for real-name status, and only on state 1 does it load the bound phone
 * and ask whether a trade password exists. That second answer picks requestUrl and which layout is
 * shown. On submit, the code is checked with user/checkCode, then submitTradePassword posts to
 * requestUrl and opens BankWebActivity with the returned data map. A RESULT_OK from that screen
 * closes this one.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.faq.ValidateUtils;
import com.eldalia.p2p.faq.VerifyCodeTimer;
import com.eldalia.p2p.listener.OnPositionChangedListener;
import com.eldalia.p2p.listener.OnCountChangedListener;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 交易密码修改或设置
 */

public class TradePasswordActivity extends BaseActivity {
    /**
     * Not read anywhere.
     */
    private final int defaultState = 1;
    /**
     * Both phone views receive the bound number, and bindPhoneView's text is read back later as
     * the number to send codes to and verify against.
     */
    private TextView bindPhoneView, tipsPhoneView, passwordUpdateView;
    private Button submitButton, getCodeButton;
    private EditText msgCodeInput;
    private LinearLayout tipsLayout;
    /**
     * Set by checkTradePasswordState to the change endpoint when a password exists and to the set
     * endpoint when none does; it stays null until that callback runs with state 0 or 1.
     */
    private String requestUrl;
    /**
     * Holds 1 only after the real-name check succeeds; onClick refuses to send a code while it
     * holds anything else, including the default 0.
     */
    private int realNameState;
    /**
     * Shown when setting a first password; changePasswordLayout is shown instead when one already
     * exists.
     */
    private LinearLayout setPasswordLayout;
    private RelativeLayout changePasswordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_password);
        setStatusBarColor(R.color.transparent);
        initViews();
        // Runs after initViews because the callbacks it starts write into the views found there.
        loadData();
    }

    private void initViews() {
        initTitleBar(R.id.tb_trade_password);
        bindPhoneView = findViewById(R.id.tv_trade_bind_phone);
        submitButton = findViewById(R.id.btn_trade_submit);
        getCodeButton = findViewById(R.id.btn_trade_get_code);
        tipsPhoneView = findViewById(R.id.tv_trade_tips_phone);
        tipsLayout = findViewById(R.id.ll_trade_tips);
        msgCodeInput = findViewById(R.id.et_trade_msg_code);

        setPasswordLayout = findViewById(R.id.ll_trade_password_visible);
        changePasswordLayout = findViewById(R.id.rl_trade_password_visible);
        passwordUpdateView = findViewById(R.id.tv_trade_password_update);

        submitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        passwordUpdateView.setOnClickListener(this);
    }

    private void loadData() {
        // The dialog is closed by loadBindPhone's callbacks or by the failure branches of the
        // real-name check; the trade-password check does not close it.
        showLoadingDialog("数据加载中...");
        checkRealNameState();
    }

    /**
     * 请求交易密码修改地址
     */
    private void checkTradePasswordState() {
        AppUtils.checkTradePassword(this, new OnCountChangedListener() {
            @Override
            public void onCountChanged(int state) {
                LogUtils.logObject("tradePwdState", state);
                // State 1 means a trade password already exists and 0 means none; any other value
                // is treated as a network failure and leaves requestUrl unset.
                switch (state) {
                    case 1:
                        requestUrl = AppConfig.getPageUrl("user/xgJyPwd");
                        setPasswordLayout.setVisibility(View.GONE);
                        changePasswordLayout.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        requestUrl = AppConfig.getPageUrl("user/setJyPwd");
                        setPasswordLayout.setVisibility(View.VISIBLE);
                        changePasswordLayout.setVisibility(View.GONE);
                        break;
                    default:
                        showToast("请检查网络连接并稍后重试");
                        break;
                }
            }
        });
    }

    /**
     * 检测实名认证状态
     */
    private void checkRealNameState() {
        AppUtils.checkRealNameStatus(this, new OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int state) {
                LogUtils.logObject("realNameState", state);
                // State 1 continues with two independent requests, 0 stops with a prompt, and any
                // other value shows the set layout and disables submit with the freeze colour.
                switch (state) {
                    case 1:
                        // Recorded only on success, so the get-code guard in onClick stays closed
                        // on every other branch.
                        realNameState = state;
                        loadBindPhone();
                        checkTradePasswordState();
                        break;
                    case 0:
                        showToast("请先实名认证");
                        dismissLoadingDialog();
                        break;
                    default:
                        setPasswordLayout.setVisibility(View.VISIBLE);
                        changePasswordLayout.setVisibility(View.GONE);
                        submitButton.setEnabled(false);
                        submitButton.setBackgroundResource(R.color.freeze);
                        showToast("请检查网络连接并稍后重试");
                        dismissLoadingDialog();
                        break;
                }
            }
        });
    }

    /**
     * 加载绑定手机号
     */
    private void loadBindPhone() {
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/bindPhone"),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.logText("getBindPhone", response.toJSONString());
                        dismissLoadingDialog();
                        // This endpoint reports success with the six-zero string; user/checkCode
                        // uses a different code.
                        if ("000000".equals(response.getString("code"))) {
                            String phoneNumber = response.getString("data");
                            // An empty phone disables and greys out submit with the bind-card
                            // prompt; a non-empty number fills both views and enables submit with
                            // the orange style.
                            if (TextUtils.isEmpty(phoneNumber)) {
                                showToast("请先绑定银行卡再设置交易密码");
                                submitButton.setEnabled(false);
                                submitButton.setBackgroundResource(R.drawable.btn_gray_shape);
                            } else {
                                bindPhoneView.setText(phoneNumber);
                                tipsPhoneView.setText(phoneNumber);
                                submitButton.setEnabled(true);
                                submitButton.setBackgroundResource(R.drawable.btn_orange_shape);
                            }
                        } else {
                            // On a non-success code the button is left in whatever state the
                            // layout gave it.
                            showToast("获取绑定手机号失败，请稍后重试");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                        showToast("请检查网络连接并稍后重试");
                    }
                }
        );
        HttpManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * 发送短信验证码到手机
     */
    private void sendSmsCode(String phoneNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        // This type value matches the ctp value verifySmsCode sends, so the code is checked
        // against the same kind of message.
        params.put("type", "cardnophone");
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/sendSms"),
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.logText("getCode", response.toJSONString());
                        if ("000000".equals(response.getString("code"))) {
                            // Counts down on getCodeButton for 60000 ms in 1000 ms steps, that is
                            // 60 ticks, and reveals the tip showing where the code went.
                            new VerifyCodeTimer(TradePasswordActivity.this, 60000, 1000, getCodeButton).start();
                            tipsLayout.setVisibility(View.VISIBLE);
                            showToast("发送成功");
                        } else {
                            // The server's own description text is shown as the error.
                            showToast(response.getString("description"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast("发送验证码失败，请检查网络连接并稍后重试");
                    }
                }
        );
        HttpManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Only checks that a code was typed; whether it is correct is decided by the server in
     * verifySmsCode.
     */
    private boolean validateMsgCode() {
        boolean validate = true;
        String msgCode = msgCodeInput.getText().toString();
        if (TextUtils.isEmpty(msgCode)) {
            validate = false;
            showToast("请输入手机验证码");
        }
        return validate;
    }

    /**
     * 校验短信验证码
     */
    private void verifySmsCode() {
        String msgCode = msgCodeInput.getText().toString();
        // The bound phone number shown in bindPhoneView, sent as "realVal".
        String phone = bindPhoneView.getText().toString();
        // The parameters name phone as the check type and pair the typed code with the number it
        // was sent to.
        Map<String, String> params = new HashMap<>();
        params.put("evencheck", "phone");
        params.put("ctp", "cardnophone");
        params.put("code", msgCode);
        params.put("realVal", phone);
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/checkCode"),
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.logText("checkCode", response.toJSONString());
                        // This endpoint signals success with the two-zero string, not the six-zero
                        // one used by the other requests.
                        if ("00".equals(response.getString("code"))) {
                            // This dialog is closed in submitTradePassword's callbacks.
                            showLoadingDialog("数据提交中...");
                            submitTradePassword();
                        } else {
                            showToast(response.getString("description"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast("网络错误，请检查网络连接并稍后重试");
                    }
                }
        );
        HttpManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * 提交交易密码请求，成功后跳转银行页面
     */
    private void submitTradePassword() {
        // Posts with no parameters to requestUrl, so the endpoint chosen by
        // checkTradePasswordState decides between setting and changing.
        ApiRequest request = new ApiRequest(requestUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.logText("updateTradePassword", response.toJSONString());
                        dismissLoadingDialog();
                        if (response.getString("code").equals("000000")) {
                            // The data field is parsed from a JSON string into a raw HashMap and
                            // passed unchanged as the INTENT_PARAMS_MAP extra.
                            HashMap params = JSON.parseObject(response.getString("data"), HashMap.class);
                            Intent intent = new Intent(TradePasswordActivity.this, BankWebActivity.class);
                            intent.putExtra("INTENT_PARAMS_MAP", params);
                            intent.putExtra("INTENT_TITLE", getTitle().toString());
                            // Started for result with request code 1; onActivityResult closes this
                            // screen on RESULT_OK whatever the request code.
                            intent.putExtra("INTENT_JUMP_FLAG", 2);
                            startActivityForResult(intent, 1);
                        } else {
                            showToast(response.getString("description"));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                        showToast("网络错误，请检查网络连接并稍后重试");
                    }
                }
        );
        HttpManager.getInstance(this).addToRequestQueue(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result keeps this screen open so the user can try again.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_trade_submit:
                // Verification runs only when a code was typed, and its success callback then
                // sends the password request.
                if (validateMsgCode()) {
                    verifySmsCode();
                }
                break;
            case R.id.btn_trade_get_code:
                // realNameState stays 0 until the real-name check returns 1, so this stops code
                // requests made before then.
                if (realNameState != 1) {
                    showToast("请先进行实名认证");
                    return;
                }
                String phoneNumber = bindPhoneView.getText().toString();
                // The phone text stays empty until loadBindPhone fills it, so a failed or empty
                // lookup ends here with the bind-card prompt.
                if (ValidateUtils.isMobileNumber(phoneNumber)) {
                    sendSmsCode(phoneNumber);
                } else {
                    showToast("请先绑定银行卡再设置交易密码");
                }
                break;
            case R.id.tv_trade_password_update:
                // The change link sends the password request directly, without the SMS step, using
                // whatever requestUrl currently holds.
                submitTradePassword();
                break;

        }
    }
}
