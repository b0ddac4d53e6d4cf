/*
 * Drives the sign-up screen. A single click handler routes each tap to one of these actions:
 * asking for a verification code, validating and submitting the form, fetching and showing the
 * service agreement, or toggling password and invite-code visibility. Each server call is an
 * ApiRequest with response and error callbacks, queued through HttpManager, so results arrive
 * later in those callbacks rather than as return values. After a successful registration the user
 * becomes the app-wide current user, the credentials are saved to preferences, and a login runs
 * whose success opens CreateLockPasswordActivity.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.listener.OnRequestFinishedListener;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.model.AgreementInfo;
import com.eldalia.p2p.model.UserInfo;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.faq.PreferenceUtils;
import com.eldalia.p2p.faq.ValidateUtils;
import com.eldalia.p2p.faq.VerifyCodeTimer;
import com.eldalia.p2p.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {

    //<editor-fold desc="field">

    private boolean passwordVisible = false;
    /**
     * Both flags start false, and each tap on their toggle flips one. checkRegisterInput reads
     * inviteCodeVisible, so the flag should only change together with setInviteCodeVisible, as
     * onClick does.
     */
    private boolean inviteCodeVisible = false;

    private EditText mobileInput;
    private EditText codeInput;
    private EditText passwordInput;
    private EditText inviteCodeInput;

    private CheckBox agreementCheckBox;
    private Button getCodeButton;
    private Button registerButton;

    private TextView agreementText;
    private TextView visibilityToggleText;

    private ImageView passwordEyeImage;

    private LinearLayout inviteCodeLayout;

    //</editor-fold>

    //<editor-fold desc="activity">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        setStatusBarColor(R.color.transparent);
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {

        initTitleBar(R.id.tb_register);

        mobileInput = findViewById(R.id.et_register_mobile);
        passwordInput = findViewById(R.id.et_register_password);
        codeInput = findViewById(R.id.et_register_code);
        getCodeButton = findViewById(R.id.btn_register_get_code);
        registerButton = findViewById(R.id.btn_register);
        agreementCheckBox = findViewById(R.id.cb_register);
        agreementText = findViewById(R.id.tv_register_agreement);
        passwordEyeImage = findViewById(R.id.iv_register_visible);
        visibilityToggleText = findViewById(R.id.tv_register_visible);
        inviteCodeLayout = findViewById(R.id.ll_register_visible);
        inviteCodeInput = findViewById(R.id.et_register_invite_code);


        // Every listener is this activity, so all five taps reach onClick, which tells them apart
        // by view id. inviteCodeInput gets no listener because it is only read when the form is
        // checked and submitted.
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        passwordEyeImage.setOnClickListener(this);
        visibilityToggleText.setOnClickListener(this);
    }

    //</editor-fold>

    //<editor-fold desc="method">

    private void requestVerifyCode(final String accountName) {
        // Sends the entered number under the key accountName to the delivery endpoint. The
        // callbacks run later, once the queued request completes.
        final Map<String, String> params = new HashMap<String, String>();

        params.put("accountName", accountName);

        ApiRequest apiRequest = new ApiRequest(AppConfig.getPageUrl("delivery"),
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                LogUtils.logText("getCode", response.toJSONString());

                // Only the code "000000" starts the countdown on getCodeButton: 60000 ms with 1000
                // ms ticks, which is 60 ticks. Any other code leaves the button as it is.
                if (response.getString("code").equals("000000")) {
                    new VerifyCodeTimer(RegisterActivity.this, 60000L, 1000L, getCodeButton).start();
                }

                // The server's description is shown for both success and failure codes, so the
                // user always sees the server's own wording.
                showToast(response.getString("description"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this when the request itself fails. A refusal sent back by the
                // server arrives through onResponse with a non-success code instead.
                showToast("发送验证码失败，请检查网络连接并稍后重试");
            }
        });

        HttpManager.getInstance(this).addToRequestQueue(apiRequest);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one toast for it. For
     * example, an empty mobile shows only the first prompt even if every other field is empty too.
     * The method returns true only when the chain reaches one of its last two branches.
     */
    private boolean checkRegisterInput() {
        boolean isValidated = false;

        String mobile = mobileInput.getText().toString();
        String code = codeInput.getText().toString();
        String password = passwordInput.getText().toString();
        String inviteCode = inviteCodeInput.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号");
        } else if (!ValidateUtils.isMobileNumber(mobileInput.getText().toString())) {
            showToast("请输入正确的手机号码");
        } else if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else if (!ValidateUtils.isValidPassword(password)) {
            showToast("请填写任意的数字或字母组合均可，6-16位长度");
        } else if (!agreementCheckBox.isChecked()) {
            showToast("请同意协议！");
        } else if (inviteCodeVisible && TextUtils.isEmpty(inviteCode)) {
            // an empty invite code only prompts; the input still counts as valid
            showToast("请输入邀请人");
            isValidated = true;
        } else {
            isValidated = true;
        }

        return isValidated;
    }

    /**
     * Runs the same two mobile checks that open checkRegisterInput, but on their own. This lets a
     * code be requested before the other fields are filled.
     */
    private boolean checkMobileNumber(String mobileNumber) {
        boolean isValidated = false;

        if (TextUtils.isEmpty(mobileNumber)) {
            showToast("请输入手机号码");
        } else if (!ValidateUtils.isMobileNumber(mobileNumber)) {
            showToast("请输入正确的手机号码");
        } else {
            isValidated = true;
        }

        return isValidated;
    }

    /**
     * The loading dialog is dismissed in both callbacks, so every finished request closes it.
     * Field values are copied into final locals so the callback uses what was sent, not later
     * edits.
     */
    private void submitRegister() {
        showLoadingDialog("注册中...");

        final String mobile = mobileInput.getText().toString();
        final String verifyCode = codeInput.getText().toString();
        final String password = passwordInput.getText().toString();
        final String inviteCode = inviteCodeInput.getText().toString();

        final Map<String, String> params = new HashMap<String, String>();

        params.put("verifyCode", verifyCode);
        params.put("accountName", mobile);
        params.put("password", password);
        // The field is read whatever inviteCodeVisible says, so text typed before the row was
        // hidden is still sent under the key "code". An empty field sends no "code" key at all.
        if (!TextUtils.isEmpty(inviteCode))
            params.put("code", inviteCode);

        ApiRequest apiRequest = new ApiRequest(AppConfig.getPageUrl("register"), params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.logText("register", response.toString());

                        dismissLoadingDialog();

                        // mobile and password are passed along so the same values are stored and
                        // reused for the follow-up login.
                        handleRegisterResponse(response, mobile, password);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                        showToast("注册失败，请稍后再试");
                    }
                });

        HttpManager.getInstance(this).addToRequestQueue(apiRequest);
    }

    /**
     * On "000000" the data object is parsed into a UserInfo with fastjson, with userName then set
     * from the data's own userName key. The user is stored app-wide, the credentials go to
     * preferences, and AppUtils.login runs with the same name and password.
     */
    private void handleRegisterResponse(JSONObject response, String userName, String password) {
        if ("000000".equals(response.getString("code"))) {
            JSONObject data = response.getJSONObject("data");
            UserInfo user = JSON.parseObject(data.toJSONString(), UserInfo.class);
            user.setUserName(data.getString("userName"));

            ERongApp.getInstance().setCurrentUser(user);
            PreferenceUtils.setAccountName(this, userName);
            PreferenceUtils.setAccountPassword(this, password);
            LogUtils.logText(logTag, "parseRegisterData user : " + user.toString());
            showToast("注册成功");

            // The login result comes through the listener. Success opens
            // CreateLockPasswordActivity with INTENT_JUMP_FLAG 2; failure shows the description
            // the login call reports. This activity is not finished on either path.
            AppUtils.login(RegisterActivity.this, userName, password, false, new OnRequestFinishedListener() {
                @Override
                public void onRequestFinished(boolean isSuccessful, String description) {
                    if (isSuccessful) {
                        Intent intent = new Intent(RegisterActivity.this, CreateLockPasswordActivity.class);
                        intent.putExtra("INTENT_JUMP_FLAG", 2);
                        startActivity(intent);
                    } else {
                        showToast(description);
                    }
                }
            });

        } else {
            // Any non-success code shows a fixed message; unlike requestVerifyCode, the server's
            // description is not shown here.
            showToast("注册失败，请稍后再试");
        }
    }

    /**
     * set password input type
     *
     * @param visible true if visible
     */
    private void setPasswordVisible(boolean visible) {
        // The shown state pairs the visible-password variation with the close_eye image. The
        // hidden state pairs the password variation with open_eye.
        if (visible) {
            passwordEyeImage.setImageResource(R.drawable.close_eye);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordEyeImage.setImageResource(R.drawable.open_eye);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Changing the input type can move the cursor, so it is put back after the last character;
        // for an 8-character password that is index 8.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    private void setInviteCodeVisible(boolean visible) {
        if (visible) {
            inviteCodeLayout.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the row takes up no space while hidden.
            inviteCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the agreement with no parameters. A non-success code shows the server's description
     * and returns early. Otherwise the data string is parsed as AgreementInfo, and its content and
     * a fixed title are passed to AgreementActivity.
     */
    private void showAgreement() {
        ApiRequest apiRequest = new ApiRequest(AppConfig.getPageUrl("registerAgreement"),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!"000000".equals(response.getString("code"))) {
                    showToast(response.getString("description"));
                    return;
                }
                String agreementJson = response.getString("data");

                AgreementInfo agreementInfo = JSON.parseObject(agreementJson, AgreementInfo.class);

                LogUtils.logText("content", agreementInfo.getContent());

                Intent intent = new Intent(RegisterActivity.this, AgreementActivity.class);
                intent.putExtra("INTENT_CONTENT", agreementInfo.getContent());
                intent.putExtra("INTENT_TITLE", "注册服务协议");
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("请检查网络连接并稍后重试");
            }
        });

        HttpManager.getInstance(this).addToRequestQueue(apiRequest);
    }

    //</editor-fold>

    //<editor-fold desc="responder">

    @Override
    public void onClick(View v) {
        // The base handler runs first for every view. After it, this switch acts only on its five
        // ids and ignores any other.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_register_get_code:
                final String mobileNumber = mobileInput.getText().toString();

                if (checkMobileNumber(mobileNumber)) {
                    requestVerifyCode(mobileNumber);
                }

                break;
            case R.id.btn_register:
                if (checkRegisterInput()) {
                    submitRegister();
                }

                break;
            case R.id.tv_register_agreement:
                showAgreement();

                break;
            case R.id.iv_register_visible:
                // The flag is flipped before it is applied, so the first tap sets it to true and
                // shows the password.
                passwordVisible = !passwordVisible;
                setPasswordVisible(passwordVisible);

                break;
            case R.id.tv_register_visible:
                // The first tap shows the row and makes checkRegisterInput prompt when the invite
                // code is empty.
                inviteCodeVisible = !inviteCodeVisible;
                setInviteCodeVisible(inviteCodeVisible);

                break;
        }
    }

    //</editor-fold>
}
