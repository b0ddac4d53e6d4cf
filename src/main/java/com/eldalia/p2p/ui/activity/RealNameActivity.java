/*
 * Runs the real-name verification screen: on start it asks for the user's verification status,
 * then shows either a read-only panel with the stored name and ID number or an editable form. For
 * a user whose isSqEnabled flag is set, the form is prefilled from the server and the bank card
 * list is fetched in a second request. Submitting checks every field and the agreement box, posts
 * the form, and on a "000000" reply opens BankWebActivity with the returned data. A RESULT_OK
 * coming back from that screen closes this one. Clicks on the button, the protocol link, the card
 * drop-down and the bank field all arrive in the activity's own onClick.
 */
package com.eldalia.p2p.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.listener.OnPositionChangedListener;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class RealNameActivity extends BaseActivity {

    private Button btnNext;
    private EditText etRealName;
    private EditText etIdCard;
    private EditText etBankCardNum;
    private EditText etMobileNum;
    private CheckBox cbAgreement;
    private TextView tvProtocol;
    private ImageButton imgBtnDropDown;
    private TextView tvRealName;
    private TextView tvIdCard;
    private TextView tvBank;

    private LinearLayout llRealNameVisible;
    private LinearLayout llRealName;

    /**
     * Card numbers offered by the drop-down dialog. This stays null until the card request returns
     * more than one card, and loadBankCards makes the drop-down button visible only at that same
     * point.
     */
    private String[] cardNumbers;

    /**
     * Bank picker dialog, built on first use by showBankPicker and reused after that, so the list
     * is built once per activity.
     */
    private AlertDialog bankDialog;

    /**
     * Status from AppUtils.checkRealNameStatus that means the user is already verified; 0 means
     * not yet verified, and any other value is treated as a failed lookup.
     */
    private final int verifiedStatus = 1;

    /**
     * Choices for the bank picker. The tapped entry is copied into tvBank, and validateInput only
     * checks that tvBank is not empty.
     */
    private String[] bankNames = {
            "中国农业银行",
            "中国建设银行",
            "中国工商银行",
            "中国银行",
            "中国光大银行",
            "招商银行",
            "中国民生银行",
            "平安银行",
            "兴业银行",
            "广发银行",
            "中信银行",
            "中国邮政储蓄银行",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_real_name);

        // Views must be bound before checkRealNameStatus, because its callback shows or hides the
        // two panels and may disable btnNext.
        initViews();

        checkRealNameStatus();
    }


    private void initViews(){
        initTitleBar(R.id.tb_real_name);
        btnNext = findViewById(R.id.btn_real_name_next);
        etRealName = findViewById(R.id.ed_realName);
        etIdCard = findViewById(R.id.ed_idCard);
        etBankCardNum = findViewById(R.id.ed_bankCardNum);
        etMobileNum = findViewById(R.id.ed_mobileNum);
        cbAgreement = findViewById(R.id.cb_real_name);
        tvProtocol = findViewById(R.id.tv_real_name_protocol);

        imgBtnDropDown = findViewById(R.id.imgBtn_real_name_drop_down);

        tvRealName = findViewById(R.id.tv_visible_realName);
        tvIdCard = findViewById(R.id.tv_realName_id_card_visible);

        llRealNameVisible = findViewById(R.id.ll_real_name_visible);
        llRealName = findViewById(R.id.ll_real_name);

        tvBank = findViewById(R.id.tv_bank);

        // The activity itself handles all four clicks, and onClick tells them apart by view id.
        btnNext.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        imgBtnDropDown.setOnClickListener(this);
        tvBank.setOnClickListener(this);

    }

    /**
     * 加载SQ用户信息
     */
    private void loadUserInfo(){
        // The form is prefilled only for a 双乾 user (isSqEnabled). The loading dialog opened here
        // stays up on success and is closed by loadBankCards' callbacks; otherwise it closes here.
        if(ERongApp.getInstance().getCurrentUser().isSqEnabled()){
            showLoadingDialog("获取绑定信息");
            ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/getSQuserInfo"),
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            LogUtils.logText(logTag, "getSQUserData onResponse : " + response.toJSONString());

                            // Only a code of "000000" fills the form. Name and ID number are then
                            // locked to the server values, while the phone field stays editable.
                            if("000000".equals(response.getString("code"))){
                                JSONObject data = response.getJSONObject("data");

                                etRealName.setText(data.getString("name"));
                                etRealName.setEnabled(false);
                                etIdCard.setText(data.getString("idNo"));
                                etIdCard.setEnabled(false);
                                etMobileNum.setText(data.getString("phone"));
                                loadBankCards();
                            } else {
                                dismissLoadingDialog();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissLoadingDialog();
                            LogUtils.logText(logTag, "getSQUserData onErrorResponse : " + error.getMessage());
                        }
                    });

            HttpManager.getInstance(this).addToRequestQueue(request);
        }
    }

    /**
     * 加载已经实名信息
     */
    private void loadRealNameInfo(){
        // Fills the read-only panel. The dialog is closed on every outcome, and on a code other
        // than "000000" the two text views keep whatever they held.
        showLoadingDialog("获取绑定信息");
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/user"),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        dismissLoadingDialog();

                        LogUtils.logText(logTag, "getUserData onResponse : " + response.toJSONString());

                        if("000000".equals(response.getString("code"))){
                            JSONObject data = response.getJSONObject("data");

                            tvRealName.setText(data.getString("name"));
                            tvIdCard.setText(data.getString("idCard"));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                        LogUtils.logText(logTag, "getUserData onErrorResponse : " + error.getMessage());
                    }
                });

        HttpManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * 验证是否已经实名
     */
    private void checkRealNameStatus(){
        showLoadingDialog("获取实名验证状态");
        // The callback's int is a status, not a position. 1 (verifiedStatus) shows the stored
        // details, and 0 shows the form and may prefill it. Any other value shows the form with
        // btnNext disabled and greyed, so nothing can be submitted.
        AppUtils.checkRealNameStatus(this, new OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int status) {
                dismissLoadingDialog();
                if(status == verifiedStatus){
                    showToast("您已进行过实名验证");
                    llRealNameVisible.setVisibility(View.VISIBLE);
                    llRealName.setVisibility(View.GONE);
                    loadRealNameInfo();
                }else if(status == 0){
                    loadUserInfo();
                    llRealNameVisible.setVisibility(View.GONE);
                    llRealName.setVisibility(View.VISIBLE);
                }else{
                    llRealNameVisible.setVisibility(View.GONE);
                    llRealName.setVisibility(View.VISIBLE);
                    btnNext.setEnabled(false);
                    btnNext.setBackgroundResource(R.color.freeze);
                    showToast("获取实名验证状态失败，请稍后重试");
                }
            }
        });
    }

    private void loadBankCards(){
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/getSQbankInfo"),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        LogUtils.logText(logTag, "getSQUserCard onResponse : " + response.toJSONString());

                        // Dismissed before the code check, so the dialog opened in loadUserInfo
                        // closes on every reply, including one with a failure code.
                        dismissLoadingDialog();
                        if("000000".equals(response.getString("code"))){
                            JSONArray cards = response.getJSONArray("data");
                            int size = cards.size();
                            // An empty list leaves the card field as it was. With one card, the
                            // number is only placed in the field. Two or more cards also fill
                            // cardNumbers and show the drop-down. Example: a data array of three
                            // numbers puts the first in the field and all three in the dialog
                            // list.
                            if(size > 0){
                                etBankCardNum.setText(cards.getString(0));
                                if(size > 1){
                                    imgBtnDropDown.setVisibility(View.VISIBLE);
                                    cardNumbers = new String[size];
                                    for(int i = 0;i<size;i++){
                                        cardNumbers[i] = cards.getString(i);
                                    }

                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.logText(logTag, "getSQUserCard onErrorResponse : " + error.getMessage());
                        dismissLoadingDialog();
                    }
                });

        HttpManager.getInstance(this).addToRequestQueue(request);
    }

    private void submitRealName(){
        // This dialog is closed either in handleSubmitResponse or in the error listener below.
        showLoadingDialog("");
        String name = etRealName.getText().toString();
        String idNo = etIdCard.getText().toString();
        String cardNo = etBankCardNum.getText().toString();
        String phone = etMobileNum.getText().toString();
        // Raw field text is sent unchanged. validateInput has already rejected empty values, but
        // no format is checked on the way out.
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("idno", idNo);
        params.put("cardno", cardNo);
        params.put("phone", phone);
        // Sent as the string "true" or "false", built from isSqEnabled.
        params.put("isSQuser", "" + ERongApp.getInstance().getCurrentUser().isSqEnabled());

        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/addUserVerified"),
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        LogUtils.logText(logTag, "realName onResponse : " + response.toJSONString());

                        handleSubmitResponse(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.logText(logTag, "realName onErrorResponse : " + error.getMessage());
                        dismissLoadingDialog();
                        showToast("实名失败，请检查网络连接，稍后重试");
                    }
                });

        HttpManager.getInstance(this).addToRequestQueue(request);
    }

    private void handleSubmitResponse(JSONObject response) {
        dismissLoadingDialog();
        if("000000".equals(response.getString("code"))){

            // The data object becomes a HashMap so it can travel as a Serializable intent extra.
            // BankWebActivity receives it along with this screen's title and a jump flag of 1, and
            // its result returns through onActivityResult under request code 1.
            HashMap paramsMap = JSON.parseObject(response.getJSONObject("data").toJSONString(), HashMap.class);

            Intent intent = new Intent(this, BankWebActivity.class);
            intent.putExtra("INTENT_PARAMS_MAP", paramsMap);
            intent.putExtra("INTENT_TITLE", getTitle().toString());
            intent.putExtra("INTENT_JUMP_FLAG", 1);
            startActivityForResult(intent, 1);
        }else{
            // On any other code, the server's description text is shown as-is and the form stays
            // filled for another try.
            showToast(response.getString("description"));
        }
    }

    private void showBankCardDialog(){
        new AlertDialog.Builder(this)
                .setTitle("银行卡")
                .setItems(cardNumbers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        etBankCardNum.setText(cardNumbers[which]);
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    private boolean validateInput(){
        // Checks run in screen order and stop at the first empty field, showing one toast for it.
        // The method returns true only when all five fields are filled and the agreement box is
        // checked. Example: an empty name plus an empty phone shows only the name prompt.
        boolean valid = false;

        String name = etRealName.getText().toString();
        String idNo = etIdCard.getText().toString();
        String cardNo = etBankCardNum.getText().toString();
        String phone = etMobileNum.getText().toString();
        String bankName = tvBank.getText().toString();

        if(TextUtils.isEmpty(name)){
            showToast("请输入真实姓名");
        }else if(TextUtils.isEmpty(idNo)){
            showToast("请输入身份证号码");
        }else if(TextUtils.isEmpty(bankName)){
            showToast("请选择银行");
        }else if(TextUtils.isEmpty(cardNo)){
            showToast("请输入银行卡号码");
        }else if(TextUtils.isEmpty(phone)){
            showToast("手机号");
        }else if(!cbAgreement.isChecked()){
            showToast("请阅读并同意相关协议");
        }else{
            valid = true;
        }

        return valid;
    }

    private void showAgreement(){
        Map<String, String> params = new HashMap<>();
        // Fixed term type sent to the terms endpoint. Nothing opens when the reply code is not
        // "000000".
        params.put("termType", "WLJYZJZFFWXY");

        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("bid/publics/term"),
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        LogUtils.logText("getAgreement", response.toJSONString());

                        if("000000".equals(response.getString("code"))){
                            // The data field arrives as a JSON string, so it is parsed again
                            // before termContent is read.
                            JSONObject data = JSONObject.parseObject(response.getString("data"));
                            Intent intent = new Intent(RealNameActivity.this, AgreementActivity.class);
                            intent.putExtra("INTENT_CONTENT", data.getString("termContent"));
                            intent.putExtra("INTENT_TITLE", "资金管理服务协议");
                            startActivity(intent);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast("获取失败，请检查网络连接，稍后重试");
                    }
                });

        HttpManager.getInstance(this).addToRequestQueue(request);
    }

    private void showBankPicker(){
        // The dialog is built only once; later calls just show the same instance again.
        if(bankDialog == null){
            bankDialog = new AlertDialog.Builder(this)
                    .setTitle("请选择银行")
                    .setItems(bankNames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            tvBank.setText(bankNames[which]);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
        }
        bankDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logText(logTag, "onActivityResult : " + resultCode);

        // Any RESULT_OK closes this screen, whatever the request code. Other results leave the
        // form in place so the user can try again.
        if(resultCode == Activity.RESULT_OK){
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Submission goes out only after validateInput passes; a failed check has already shown
        // its own toast.
        if(v.getId() == R.id.btn_real_name_next){
            if(validateInput()){
                submitRealName();
            }
        }else if(v.getId() == R.id.tv_real_name_protocol){
            showAgreement();
        }else if(v.getId() == R.id.imgBtn_real_name_drop_down){
            showBankCardDialog();
        }else if(v.getId() == R.id.tv_bank){
            showBankPicker();
        }
    }
}
