/*
 * Shows either the user's bound bank card or an add button, depending on a card query that reruns
 * on every resume. From here the user can unbind the card after confirming, or, once a real-name
 * status check returns 1, open the add-card screen. loadCard stores the card id that unbindCard
 * later sends. Each async call is preceded by a loading dialog, and that call's callbacks dismiss
 * it.
 */
package com.eldalia.p2p.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.listener.OnItemSelectedListener;
import com.eldalia.p2p.listener.OnPositionChangedListener;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.model.BankCardInfo;
import com.eldalia.p2p.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的银行卡
 */
public class MyBankCardActivity extends BaseActivity {

    private Button addButton;
    private LinearLayout cardLayout;
    private ImageView bankIcon;
    private TextView bankName;
    private TextView cardType;
    private TextView cardNumber;
    private TextView bindPhone;
    private Button deleteButton;
    private Button modifyButton;

    /**
     * Id of the displayed card, set only by loadCard when the query reports status 1; unbindCard
     * sends it as the "id" parameter, so it is null until a card has been found.
     */
    private String cardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bank_card);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying in onResume rather than onCreate means the card area is refreshed when the user
        // comes back from the add-card screen; the bound phone is also re-read from the current
        // user each time.
        loadCard();
        bindPhone.setText(ERongApp.getInstance().getCurrentUser().getPhone());
    }

    private void initViews() {
        initTitleBar(R.id.tb_my_bank_card_title);

        addButton = findViewById(R.id.btn_my_bank_card_add);
        cardLayout = findViewById(R.id.ll_my_bank_card_card);
        bankIcon = findViewById(R.id.iv_my_band_card_icon);
        bankName = findViewById(R.id.tv_my_bank_card_bank);
        cardType = findViewById(R.id.tv_my_bank_card_type);
        cardNumber = findViewById(R.id.tv_my_bank_card_number);
        bindPhone = findViewById(R.id.tv_my_bank_bind_phone);
        deleteButton = findViewById(R.id.btn_my_bank_card_del);
        modifyButton = findViewById(R.id.btn_my_bank_card_modify);

        // All three buttons share this activity's onClick, which dispatches on the view id.
        addButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);

    }

    /**
     * 加载银行卡信息
     */
    private void loadCard() {
        showLoadingDialog("加载中...");
        AppUtils.queryBankCard(this, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int status, BankCardInfo cardInfo) {
                // The dialog opened above is closed first, whatever status arrives.
                dismissLoadingDialog();
                // Status -1 hides both areas, 0 shows only the add button, and 1 shows only the
                // card and records its id; any other value leaves the views as they were.
                if (status == -1) {
                    showError("加载失败,请稍后重试");
                } else if (status == 0) {
                    addButton.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.GONE);
                } else if (status == 1) {
                    addButton.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.VISIBLE);
                    cardNumber.setText(cardInfo.getCardNumber());
                    cardId = cardInfo.getId();
                }
            }
        });
    }

    /**
     * Used for both load and unbind failures; hiding the add button and the card area together
     * leaves neither action on screen after an error.
     */
    private void showError(String error) {
        showToast(error);
        addButton.setVisibility(View.GONE);
        cardLayout.setVisibility(View.GONE);
    }

    /**
     * 解绑银行卡
     */
    private void unbindCard() {
        Map<String, String> params = new HashMap<>();
        params.put("id", cardId);
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("pay/unbindCard"), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logText("deleteBackCard", response.toJSONString());
                // Only the code "000000" counts as success and swaps the card area for the add
                // button; any other code toasts the server's description and keeps the card shown.
                if (response.getString("code").equals("000000")) {
                    cardLayout.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                    showToast("删除银行卡成功");
                } else {
                    showToast(response.getString("description"));
                }
                dismissLoadingDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                showError("删除银行卡失败,请稍后重试");
            }
        });
        // The request is queued asynchronously; the loading dialog, opened by showUnbindDialog
        // before this call, is closed in both the success and the error callback.
        HttpManager.getInstance(this).addToRequestQueue(request);
    }

    private void showUnbindDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您是否确定解绑银行卡？解绑后将无法进行充值提现投资等操作")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is opened here rather than inside unbindCard, so unbindCard
                        // relies on its caller to open it.
                        showLoadingDialog("");
                        unbindCard();
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    /**
     * onClick opens the loading dialog before this call, and the callback closes it; only status 1
     * opens AddBankCardActivity, and every other value toasts a prompt to verify the user's real
     * name first.
     */
    private void checkRealName() {
        AppUtils.checkRealNameStatus(this, new OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int status) {
                dismissLoadingDialog();
                if (status != 1) {
                    showToast("您还未进行实名认证，请先实名认证");
                } else {
                    openActivity(AddBankCardActivity.class);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_my_bank_card_add:
                showLoadingDialog("数据加载中....");
                checkRealName();
                break;
            case R.id.btn_my_bank_card_del:
                showUnbindDialog();
                break;
        }
    }
}
