/*
 * Collects a bank card number and the phone number registered with the bank, and starts card
 * binding. When Next is tapped, the input is validated, a loading dialog is shown and the fields
 * are posted to the pay/bindCard endpoint. On a success code, the response's data object is turned
 * into a string map and handed to BankWebActivity with jump flag 7. BankWebActivity posts that map
 * to the bank page and later returns to the bank-card list. Both response callbacks dismiss the
 * loading dialog that onClick opened.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.faq.ValidateUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加银行卡界面
 * 
 */
public class AddBankCardActivity extends BaseActivity {
	/** 银行卡号控件 */
	private EditText bankCardInput;
	/** 手机号码输入控件 */
	private EditText phoneInput;
	/** 下一步按钮 */
	private Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);
		initViews();
	}

	/** 控件初始化 */
	private void initViews() {
		initTitleBar(R.id.tb_add_bank_card_title);
		bankCardInput = findViewById(R.id.et_add_bank_bank_card);
		phoneInput = findViewById(R.id.et_add_bank_phone);
		nextButton = findViewById(R.id.btn_add_bank_next);
		nextButton.setOnClickListener(this);
	}

	/**
	 * 输入验证
	 */
	private boolean validateInput() {
		// The checks run in order and stop at the first failure, which shows its own toast: an
		// empty card number, then an empty phone, then a phone that fails the mobile-number check.
		// The card number is only checked for being non-empty.
		boolean isValidOk = false;
		String bankCard = bankCardInput.getText().toString();
		String phone = phoneInput.getText().toString();
		if (TextUtils.isEmpty(bankCard)) {
			showToast("请输入银行卡号");
		} else if (TextUtils.isEmpty(phone)) {
			showToast("请输入银行卡预留手机号");
		} else if (!ValidateUtils.isMobileNumber(phone)) {
			showToast("请输入正确的手机号");
		} else {
			isValidOk = true;
		}
		return isValidOk;
	}

	/** 提交添加银行卡请求 */
	private void submitBindCard() {
		String bankCard = bankCardInput.getText().toString();
		String phone = phoneInput.getText().toString();
		// The keys "banknumber" and "phone" are the field names the bindCard endpoint receives.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("banknumber", bankCard);
		paramsMap.put("phone", phone);
		ApiRequest request = new ApiRequest(
				AppConfig.getPageUrl("pay/bindCard"),
				paramsMap,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtils.logText("addBankCard", response.toJSONString());
						// The dialog is closed before the code check, so it goes away for both a
						// success code and an error code.
						dismissLoadingDialog();
						// "000000" is the success code; any other code shows the server's
						// description text instead.
						if (response.getString("code").equals("000000")) {
							// The data object is parsed into a HashMap so it can travel as a
							// Serializable extra. BankWebActivity reads its "action" and "sign"
							// entries and posts the rest.
							@SuppressWarnings("unchecked")
                            HashMap<String, String> resultMap = JSON.parseObject(
                                    response.getString("data"),
									HashMap.class);
							Intent intent = new Intent(AddBankCardActivity.this,
									BankWebActivity.class);
							intent.putExtra("INTENT_PARAMS_MAP", resultMap);
							intent.putExtra("INTENT_TITLE", getTitle().toString());
							// Jump flag 7 makes BankWebActivity open MyBankCardActivity after a
							// successful bind.
							intent.putExtra("INTENT_JUMP_FLAG", 7);
							startActivity(intent);
						} else {
							showToast(response.getString("description"));
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a transport failure no response body exists, so only a generic
						// network message is shown.
						dismissLoadingDialog();
						showToast("网络错误，请检查网络连接并稍后重试");
					}
				});
		// The request goes onto HttpManager's shared queue, and the result arrives later through
		// the two listeners above.
		HttpManager.getInstance(this).addToRequestQueue(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_add_bank_next:
			if (validateInput()) {
				// The loading dialog is shown only after validation passes, which matches the
				// dismiss calls in both callbacks.
				showLoadingDialog("数据提交中...");
				submitBindCard();
			}
			break;

		default:
			break;
		}
	}
}
