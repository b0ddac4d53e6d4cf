/*
 * Runs a withdrawal screen that sends part of the user's balance to a bound bank card. Creation
 * shows a loading dialog and asks AppUtils for the bound card; that callback dismisses the dialog
 * and stores the card. A text watcher limits the amount to one decimal point and two decimal
 * places, copies it into the actual-amount view, and shows the branch section for amounts above
 * 200000. With that section showing, the user picks a region, then a bank, then a branch, and the
 * branch's CNAPS code travels in the branch view's tag. Submit validates, posts to pay/withdraw,
 * and on success opens BankWebActivity with the returned data.
 */
package com.eldalia.p2p.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lljjcoder.citypickerview.widget.CityPicker;
import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.listener.OnItemSelectedListener;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.model.BankCardInfo;
import com.eldalia.p2p.model.BankInfo;
import com.eldalia.p2p.model.BranchInfo;
import com.eldalia.p2p.ui.base.BaseActivity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawalActivity extends BaseActivity {

	private TextView bankAccountView;
	private EditText amountInput;
	private TextView actualAmountView;
	private Button submitButton;
	/**
	 * Stays null until loadBankCard gets result 1; validateWithdrawal blocks submit while it is
	 * null.
	 */
	private BankCardInfo selectedCard;
	/**
	 * Set together with bankDialog in showBankDialog, so a non-null array means the cached dialog
	 * exists.
	 */
	private String[] bankNames;
	private String[] branchNames;
	private AlertDialog bankDialog;
	private AlertDialog branchDialog;
	private CityPicker cityPicker;
	private TextView bankNameView;
	private TextView cityNameView;
	private TextView branchView;
	/**
	 * Set only by the city picker callback and sent as-is by loadBranches; validateBankAndCity
	 * requires the city text before that request is built.
	 */
	private String province;
	private String city;
	private String county;
	private View branchSectionLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal);
		setStatusBarColor(R.color.transparent);
		initViews();
		// loadBankCard's callback dismisses this dialog whatever the result.
		showLoadingDialog("正在获取银行卡信息...");
		initData();
	}

	private void initViews() {
		initTitleBar(R.id.tb_withdrawal);
		bankAccountView = findViewById(R.id.tv_withdrawal_bank_account);
		amountInput = findViewById(R.id.et_withdrawal_amount);
		actualAmountView = findViewById(R.id.tv_withdrawal_actual_amount);
		submitButton = findViewById(R.id.btn_withdrawal_submit);
		cityNameView = findViewById(R.id.tv_withdrawal_city_name);
		bankNameView = findViewById(R.id.tv_withdrawal_bank_card_name);
		branchView = findViewById(R.id.tv_withdrawal_branch);
		branchSectionLayout = findViewById(R.id.ll_withdrawal_visible);

		submitButton.setOnClickListener(this);
		cityNameView.setOnClickListener(this);
		bankNameView.setOnClickListener(this);
		branchView.setOnClickListener(this);

		amountInput.addTextChangedListener(new TextWatcher() {

			// Holds the text from before the current edit, filled in by beforeTextChanged, so a
			// rejected edit can be reverted to it.
			String preText = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String insertedText = s.subSequence(start, start + count).toString();
				// 首位输入小数点时补0
				// setText passes "0." through this watcher, which does the rest.
				if (".".equals(s.toString())) {
					amountInput.setText("0.");
					amountInput.setSelection(2);
					return;
				}
				// With preText "12.5", typing another "." gives insertedText "." and restores
				// "12.5", putting the cursor at the insert position.
				if (preText.contains(".")) { // 如果前一个字符串包含小数点
					if (".".equals(insertedText)) { // 不允许输入多个小数点
						amountInput.setText(preText);
						amountInput.setSelection(start);
					}
				}
				// 最多保留两位小数
				String text = s.toString();
				// For "12.345", length 6 minus lastIndexOf 2 is 4, which is over 3, so it reverts;
				// "12.34" gives 3 and is kept.
				if (text.contains(".") && text.length() - text.lastIndexOf(".") > 3) {
					amountInput.setText(preText);
					amountInput.setSelection(start);
				}
				// The actual amount is the entered text unchanged; no fee is subtracted here.
				actualAmountView.setText(amountInput.getText());

				// 金额超过20万时显示支行选择
				String amountText = amountInput.getText().toString();
				// An empty field skips this block, so the branch section keeps whatever visibility
				// it had.
				if (!TextUtils.isEmpty(amountText)) {
					BigDecimal enteredAmount = new BigDecimal(amountText);
					BigDecimal threshold = new BigDecimal(20 * 10000);
					// The check is strictly greater, so exactly 200000 keeps the section hidden
					// while 200000.01 shows it.
					if (enteredAmount.compareTo(threshold) > 0) {
						branchSectionLayout.setVisibility(View.VISIBLE);
					} else {
						branchSectionLayout.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				preText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void loadBankCard() {
		AppUtils.queryBankCard(this, new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int result, BankCardInfo card) {
				dismissLoadingDialog();
				// Result 1 stores the card and shows its number; 0 and any other value only toast,
				// leaving selectedCard null.
				switch (result) {
					case 1:
						selectedCard = card;
						bankAccountView.setText(selectedCard.getCardNumber());
						break;
					case 0:
						showToast("你没有绑定银行卡，请先绑定银行卡");
						break;
					default:
						showToast("获取银行卡信息失败");
						break;
				}
			}
		});
	}

	private void initData() {
		LogUtils.logText("withdrawal", "提现");
		loadBankCard();
		// The balance here only fills the hint; validateWithdrawal reads it again at submit time.
		String balance = ERongApp.getInstance().getCurrentUser().getBalance();
		if (TextUtils.isEmpty(balance)) {
			balance = "0.00";
		}
		amountInput.setHint("账户可用余额" + balance);
	}

	/**
	 * Checks run in order: a bound card, empty, below 100, above the available balance (an empty
	 * balance counts as 0), then branch chosen if the branch section is visible. Exactly 100
	 * passes, and so does an amount equal to the balance. Only the first failing check shows a
	 * toast.
	 */
	private boolean validateWithdrawal() {
		String amount = amountInput.getText().toString();
		if (selectedCard == null) {
			showToast("你没有绑定银行卡，请先绑定银行卡");
		} else if (TextUtils.isEmpty(amount)) {
			showToast("请输入提现金额");
		} else {
			// Text like "0." left by the watcher parses to 0 and fails the minimum check below.
			BigDecimal bigamount = new BigDecimal(amount);
			String balance = ERongApp.getInstance().getCurrentUser().getBalance();
			BigDecimal bigbalance = new BigDecimal(TextUtils.isEmpty(balance) ? "0" : balance);
			BigDecimal minAmount = new BigDecimal(100);
			if (bigamount.compareTo(minAmount) < 0) {
				showToast("最低提现金额不能小于100元");
			} else if (bigamount.compareTo(bigbalance) > 0) {
				showToast("提现金额不能大于可用余额");
			} else if (branchSectionLayout.getVisibility() == View.VISIBLE) {
				String branch = branchView.getText().toString();
				if (TextUtils.isEmpty(branch)) {
					showToast("请选择支行");
				} else {
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	private void submitWithdrawal() {
		Map<String, String> params = new HashMap<>();
		// Called only after validateWithdrawal returns true, which needs a non-null selectedCard.
		params.put("cardId", selectedCard.getId());
		params.put("amount", amountInput.getText().toString());
		if (branchSectionLayout.getVisibility() == View.VISIBLE) {
			// The CNAPS code is the tag set when a branch was chosen in loadBranches' dialog;
			// validation only checked that the branch text is non-empty.
			params.put("cardBankCnaps", branchView.getTag().toString());
		}
		ApiRequest request = new ApiRequest(AppConfig.getPageUrl("pay/withdraw"), params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtils.logText(logTag, response.toJSONString());
				String code = response.getString("code");
				// A code of "000000" marks success: data is parsed into a map and handed to
				// BankWebActivity with this screen's title and jump flag 3; any other code toasts
				// the server's description.
				if (code.equals("000000")) {
					String json = response.getString("data");
					HashMap map = JSON.parseObject(json, HashMap.class);
					Intent intent = new Intent(WithdrawalActivity.this, BankWebActivity.class);
					intent.putExtra("INTENT_PARAMS_MAP", map);
					intent.putExtra("INTENT_TITLE", getTitle().toString());
					intent.putExtra("INTENT_JUMP_FLAG", 3);
					startActivity(intent);
				} else {
					showToast(response.getString("description"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("网络异常，请稍后重试");
			}
		});
		HttpManager.getInstance(this).addToRequestQueue(request);
	}

	private void showBankDialog() {
		// The bank list is fetched once and reused; if the request fails or the code is not
		// "000000", bankNames stays null and the next tap fetches again.
		if (bankNames != null) {
			bankDialog.show();
		} else {
			ApiRequest request = new ApiRequest(AppConfig.getPageUrl("pay/bankInfo"), null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					LogUtils.logText("getBankInfo", response.toJSONString());
					String code = response.getString("code");
					if ("000000".equals(code)) {
						String json = response.getString("data");
						final List<BankInfo> list = JSON.parseArray(json, BankInfo.class);
						LogUtils.logObject("listsize", list.size());
						bankNames = new String[list.size()];
						for (int i = 0; i < list.size(); i++) {
							bankNames[i] = list.get(i).getBankName();
						}
						bankDialog = new AlertDialog.Builder(WithdrawalActivity.this)
								.setTitle("请选择银行")
								.setItems(bankNames, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										// The final list is captured so index i picks both the
										// shown name and the bank code; the code goes into the tag
										// that loadBranches reads.
										BankInfo info = list.get(i);
										bankNameView.setText(bankNames[i]);
										bankNameView.setTag(info.getBankCode());
									}
								})
								.setNegativeButton("取消", null)
								.create();
						bankDialog.show();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					showToast("网络异常，请稍后重试");
				}
			});
			HttpManager.getInstance(this).addToRequestQueue(request);
		}

	}

	/**
	 * Checks bank name, then city, toasting only the first that is empty; loadBranches runs only
	 * after this returns true.
	 */
	private boolean validateBankAndCity() {
		String bankName = bankNameView.getText().toString();
		String city = cityNameView.getText().toString();
		if (TextUtils.isEmpty(bankName)) {
			showToast("请选择银行名称");
		} else if (TextUtils.isEmpty(city)) {
			showToast("请选择城市");
		} else {
			return true;
		}
		return false;
	}

	private void loadBranches() {
		// The bank text and this tag are set together by the bank dialog, and validateBankAndCity
		// has already required the bank text.
		String cardBankCode = bankNameView.getTag().toString();
		Map<String, String> params = new HashMap<>();
		params.put("isWeixin", "false");
		params.put("province", province);
		params.put("city", city);
		params.put("county", county);
		params.put("bankCode", cardBankCode);
		LogUtils.logText("params", params.toString());
		ApiRequest request = new ApiRequest(AppConfig.getPageUrl("pay/cardBankCnapInfo"), params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtils.logText("getCardBankCnapInfo", response.toString());
				String code = response.getString("code");
				if ("000000".equals(code)) {
					String json = response.getString("data");
					final List<BranchInfo> list = JSON.parseArray(json, BranchInfo.class);
					LogUtils.logObject("listsize", list.size());
					// Unlike the bank list, branches are fetched and the dialog rebuilt on every
					// tap, since the result depends on the current bank and region.
					branchNames = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						branchNames[i] = list.get(i).getBranchName();
					}
					branchDialog = new AlertDialog.Builder(WithdrawalActivity.this)
							.setTitle("请选择支行")
							.setItems(branchNames, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// The chosen branch's CNAPS code is kept in the tag and read
									// by submitWithdrawal.
									BranchInfo info = list.get(i);
									branchView.setText(branchNames[i]);
									branchView.setTag(info.getCnapsCode());
								}
							})
							.setNegativeButton("取消", null)
							.create();
					branchDialog.show();
				} else {
					showToast(response.getString("description"));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("网络异常，请稍后重试");
			}
		});
		HttpManager.getInstance(this).addToRequestQueue(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_withdrawal_submit:
				// Submit goes ahead only when every check in validateWithdrawal passes.
				if (validateWithdrawal()) {
					submitWithdrawal();
				}
				break;
			case R.id.tv_withdrawal_city_name:
				// 城市选择器
				cityPicker = new CityPicker.Builder(WithdrawalActivity.this)
						.textSize(20)
						.onlyShowProvinceAndCity(false)
						.titleTextColor("#000000")
						.confirTextColor("#000000")
						.province("广东省")
						.city("深圳市")
						.district("宝安区")
						.textColor(Color.parseColor("#000000"))
						.provinceCyclic(true)
						.cityCyclic(false)
						.districtCyclic(false)
						.visibleItemsCount(5)
						.itemPadding(10)
						.build();
				cityPicker.show();
				cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
					@Override
					public void onSelected(String... strings) {
						// With onlyShowProvinceAndCity(false) the picker returns province, city
						// and district, in that order, as the first three values.
						province = strings[0];
						city = strings[1];
						county = strings[2];
						cityNameView.setText(province + " " + city + " " + county);
					}
				});
				break;
			case R.id.tv_withdrawal_bank_card_name:
				showBankDialog();
				break;
			case R.id.tv_withdrawal_branch:
				// Branches are requested only once both a bank and a region have been chosen.
				if (validateBankAndCity()) {
					loadBranches();
				}
				break;
		}
	}
}
