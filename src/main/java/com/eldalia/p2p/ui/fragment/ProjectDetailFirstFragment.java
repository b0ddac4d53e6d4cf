/*
 * Shows one bid's details and collects the amount a user wants to invest in it. onActivityCreated
 * reads the fragment arguments, then loadBidDetail requests the bid, and bindDetail fills the
 * views and the fields rate, cycle, isDay and remainAmount. The amount watcher reads those fields
 * for the earnings estimate, and the fill-all button reads them to pick an amount. investFlag
 * chooses between flow 0, with free input and red packets, and flow 1, with a fixed preset amount.
 * The owning screen calls isInputValid, buildRequestParams and showRedPacket, while onLayoutChange
 * treats a large change in the root's bottom edge as the soft keyboard opening or closing.
 */
package com.eldalia.p2p.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.listener.OnIndexSelectedListener;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.ui.activity.AgreementActivity;
import com.eldalia.p2p.ui.activity.LoginActivity;
import com.eldalia.p2p.ui.activity.MyRedPacketActivity;
import com.eldalia.p2p.ui.activity.RechargeActivity;
import com.eldalia.p2p.ui.base.BaseFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Class: ProjectDetailFirstFragment
 * Description: 项目详情，立即投资，根据逻辑跳转
 */
public class ProjectDetailFirstFragment extends BaseFragment implements View.OnLayoutChangeListener {

    // layout
    private LinearLayout rootLayout;
    // 利率
    private TextView rateView;
    // 发行额度
    private TextView totalView;
    // 期限
    private TextView termView;
    // 剩余金额
    private TextView remainView;
    // 预估收益
    private TextView earningsView;
    // 利率，投资部分
    private TextView rate2View;
    // 选择红包
    private TextView redPacketView;
    // 充值
    private TextView rechargeView;
    // 输入金额
    private EditText inputAmount;
    // 全投
    private Button allButton;
    // 同意电子合同
    private CheckBox treatyCheckBox;
    // 电子合同
    private TextView treatyView;
    // 利率，小投资部分
    private LinearLayout smallRateLayout;
    // 收益方式
    private TextView paymentTypeView;
    // 起息日
    private TextView valueDateView;
    // 到期日
    private TextView settlementDayView;
    // 起息方式
    private TextView breathWayView;
    // 起息日、到期日
    private LinearLayout visibleLayout;

    // params
    private Map<String, String> params = new HashMap<>();
    /**
     * Holds the current user's balance, refreshed in onResume only for a logged-in user in flow 0;
     * while it is empty, isInputValid skips the balance check.
     */
    private String balance = "";
    /**
     * Stays empty until bindDetail succeeds, and the fill-all button treats empty as "detail not
     * loaded yet".
     */
    private String remainAmount = "";
    private String bidId;
    private String rate;
    private String paymentType;
    /**
     * Term length from the bid, in days when isDay is true and in months otherwise; both go to
     * calculateEarnings.
     */
    private int cycle = 0;
    private boolean isDay = false;
    /**
     * 0 is the normal flow and 1 is the flow with a preset amount; it decides visibility, the red
     * packet state, the estimate and which request keys are built.
     */
    private int investFlag;
    private String transferSale;
    /**
     * productId, investId and orderId are read from the arguments and used only by the flow-1
     * branch of buildRequestParams.
     */
    private String productId;
    private String investId;
    private String orderId;
    /**
     * Filled by bindDetail from keys qxr, jqr and qxfs, which are used as they stand.
     */
    private String valueDate;
    private String settlementDay;
    private String breathWayCode;
    // 系统当前屏幕的高度
    private int screenHeight = 0;
    // 键盘高度的临界值
    private int layoutThreshold = 0;


    /**
     * Binds the views here so they exist before onActivityCreated reads arguments and may prefill
     * the input.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_detail_first, null);
        findViews(view);

        return view;
    }

    /**
     * Arguments are applied only after the views exist, and the detail load starts last, so rate
     * stays null until the response arrives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 获取系统当前屏幕的高度
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // 把阈值赋值为1/3
        layoutThreshold = screenHeight / 3;

        Bundle bundle = getArguments();
        bidId = bundle.getString("BUNDLE_BID_ID");
        paymentType = bundle.getString("BUNDLE_BID_PAYMENT_TYPE");
        investFlag = bundle.getInt("BUNDLE_INVEST_FLAG");
        transferSale = bundle.getString("BUNDLE_TRANSFER_SALE");
        productId = bundle.getString("BUNDLE_PRODUCT_ID");
        investId = bundle.getString("BUNDLE_INVEST_ID");
        orderId = bundle.getString("BUNDLE_ORDER_ID");

        LogUtils.logText(logTag, "transferSale : " + transferSale);
        
        if (investFlag == 1) {
            // Flow 1 fixes the amount to transferSale and hides the input; setText still runs the
            // watcher, but with investFlag 1 the estimate stays at 0.00.
            inputAmount.setText(transferSale);
            inputAmount.setVisibility(View.GONE);
            allButton.setVisibility(View.GONE);
        }

        loadBidDetail();
    }

    /**
     * Runs on every resume, so the balance hint and red packet state follow the latest login
     * state, for example after returning from the login screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 键盘弹出监听、关闭监听
        rootLayout.addOnLayoutChangeListener(this);


        // 已登录且为普通投资时显示可用余额并启用红包选择
        if(ERongApp.getInstance().getCurrentUser() != null && investFlag == 0){
            balance = ERongApp.getInstance().getCurrentUser().getBalance();
            if (!TextUtils.isEmpty(balance)) {
                inputAmount.setHint("可用余额：" + balance);
            }

            redPacketView.setEnabled(true);
            redPacketView.setTextColor(Color.RED);
        }else{
            // Reached when no user is logged in or the flow is not 0; the view is only disabled,
            // and its text color is left as it is.
            redPacketView.setEnabled(false);
        }
    }

    /**
     * find Views
     */
    private void findViews(View view) {
        // layout
        rootLayout = view.findViewById(R.id.ll_fragment_project_detail_first_root);
        // views
        rateView = view.findViewById(R.id.tv_fragment_project_detail_first_rate1);
        totalView = view.findViewById(R.id.tv_fragment_project_detail_first_total);
        termView = view.findViewById(R.id.tv_fragment_project_detail_first_term);
        remainView = view.findViewById(R.id.tv_fragment_project_detail_first_remain);
        earningsView = view.findViewById(R.id.tv_fragment_project_detail_first_earnings);
        rate2View = view.findViewById(R.id.tv_fragment_project_detail_first_rate2);
        redPacketView = view.findViewById(R.id.tv_fragment_project_detail_first_red_packet);
        rechargeView = view.findViewById(R.id.tv_fragment_project_detail_first_recharge);
        inputAmount = view.findViewById(R.id.et_fragment_project_detail_first_input);
        allButton = view.findViewById(R.id.btn_fragment_project_detail_first_all);
        treatyCheckBox = view.findViewById(R.id.cb_fragment_project_detail_first);
        treatyView = view.findViewById(R.id.tv_fragment_project_detail_first_treaty);
        smallRateLayout = view.findViewById(R.id.ll_fragment_project_detail_first_small_rate);
        paymentTypeView = view.findViewById(R.id.tv_fragment_project_detail_first_payment_type);          //收益方式
        valueDateView = view.findViewById(R.id.tv_project_detail_first_value_date);                      //起息日
        settlementDayView = view.findViewById(R.id.tv_project_detail_first_settlement_day);              //到期日
        breathWayView = view.findViewById(R.id.tv_project_detail_first_breath_way);                      //起息方式
        visibleLayout = view.findViewById(R.id.ll_project_detail_first_visible);


        // action
        treatyCheckBox.setChecked(true);

        // The fragment itself is the click listener, and onClick dispatches these four views by
        // id.
        redPacketView.setOnClickListener(this);
        rechargeView.setOnClickListener(this);
        allButton.setOnClickListener(this);
        treatyView.setOnClickListener(this);

        // 投资金额输入监听
        inputAmount.addTextChangedListener(new TextWatcher() {
            // 改变前的文本
            String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The estimate falls back to 0.00 whenever the condition below fails.
                String expectedProfit = "0.00";
                // 首位输入小数点时补0
                // setText passes through this watcher again.
                if (".".equals(s.toString())) {
                    // Example: typing "." turns the text into "0." with the cursor at 2; the
                    // nested watcher call sees "0.", not ".", so it does not loop, and BigDecimal
                    // accepts "0." for the estimate.
                    inputAmount.setText("0.");
                    inputAmount.setSelection(2);
                }

                // rate, cycle, paymentType and isDay are filled by bindDetail, so the estimate
                // uses the loaded bid. An empty input, or a bid not loaded, shows 0.00.
                if (!TextUtils.isEmpty(inputAmount.getText().toString()) && rate != null && investFlag == 0) {
                    // 计算 预估收益
                    expectedProfit = AppUtils.calculateEarnings(
                    		new BigDecimal(rate), 
                    		new BigDecimal(inputAmount.getText().toString()), 
                    		cycle, paymentType, isDay).toString();
                }

                // Runs on every change, so clearing the input resets the estimate to 0.00.
                earningsView.setText("预计收益：" + expectedProfit);
            }

            @Override
            public void afterTextChanged(Editable s) {
            	
            }
        });

    }

    /**
     * 详情加载
     */
    private void loadBidDetail() {
        // Both callbacks dismiss this dialog, so it cannot stay up after success or failure.
        showLoadingDialog("加载中...");

        // A local map separate from the params field, so this request does not touch the map
        // returned by buildRequestParams.
        Map<String, String> params = new HashMap<>();
        params.put("bidId", bidId);
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("bid/publics/bid"), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                dismissLoadingDialog();
                // bindDetail checks the response code itself; the raw JSON is logged afterwards.
                bindDetail(json);
                LogUtils.logText(logTag, "getData onResponse : " + json.toJSONString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                showToast("加载数据失败");
                LogUtils.logText(logTag, "getData onErrorResponse : " + volleyError.getMessage());
            }
        });

        // add request to queue
        HttpManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * @param json 详情
     */
    private void bindDetail(JSONObject json) {
        // code：返回码，000000为成功，其他为失败
        // description：描述
        // data：返回的数据

        if ("000000".equals(json.getString("code"))) {
            // Read with getJSONObject, so data is expected to be a nested object here.
            JSONObject data = json.getJSONObject("data");

            // 利率
            rate = data.getString("rate");
            // The same formatted rate goes to both the header and the investment section.
            String percent = AppUtils.formatRate(rate);
            rateView.setText(percent);
            rate2View.setText(percent);
            // 收益方式
            paymentTypeView.setText(data.getString("paymentType"));
            // 发行总额
            totalView.setText(data.getString("amount"));
            // 期限: cycle
            cycle = data.getIntValue("cycle");
            // Example: cycle 3 with isDay "S" gives "3天", and any other isDay value gives "3个月".
            String cycleText = cycle + "";

            if ("S".equals(data.getString("isDay"))) {
                isDay = true;
                cycleText += "天";
            } else {
                isDay = false;
                cycleText += "个月";
            }

            termView.setText(cycleText);

            // Values are read as they are, with no format check, and only shown.
            valueDate = data.getString("qxr");
            settlementDay = data.getString("jqr");
            breathWayCode = data.getString("qxfs");

            //如果起息日和到期日都存在则显示
            if (!TextUtils.isEmpty(valueDate) && !TextUtils.isEmpty(settlementDay)) {
                // The date row appears only when both dates are non-empty; otherwise it is hidden.
                visibleLayout.setVisibility(View.VISIBLE);
                valueDateView.setText(valueDate);
                settlementDayView.setText(settlementDay);
            } else {
                visibleLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(breathWayCode)) {

                // Codes other than "0" and "1" leave the label text untouched.
                if (breathWayCode.equals("0")) {
                    breathWayView.setText("放款当日计息");
                } else if (breathWayCode.equals("1")) {
                    breathWayView.setText("放款次日计息");
                }
            }

            // 剩余金额
            remainAmount = data.getString("remainAmount");
            // Setting remainAmount here enables the fill-all path in onClick.
            remainView.setText(remainAmount);
        } else {
            // On a failure code the fields keep their earlier values; on the first load rate stays
            // null, so the estimate stays 0.00.
            showToast(json.getString("description"));
        }
    }

    /**
     * @return 输入是否合法
     */
    public boolean isInputValid() {
        // Checks run in order (empty amount, amount above balance, agreement unchecked), and only
        // the first failure is shown as a toast.
        boolean result = false;
        String amount = inputAmount.getText().toString();

        if (TextUtils.isEmpty(amount)) {
            showToast("请输入投资金额");
        } else if (!TextUtils.isEmpty(balance) && Float.valueOf(amount) > Float.valueOf(balance)) {
            // Example: balance "100" and input "150" fail here; with an empty balance the
            // comparison is skipped entirely.
            showToast("投资金额不能大于可用余额");
        } else if (!treatyCheckBox.isChecked()) {
            showToast("请阅读并同意相关协议");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * @param amount 选择的红包金额
     */
    public void showRedPacket(String amount) {
        // Only updates the label text; the amount is not stored or added to the request
        // parameters.
        redPacketView.setText("已选红包：" + amount + "元");
    }

    /**
     * @return 请求参数
     */
    public Map<String, String> buildRequestParams() {
        // The same field map is cleared and refilled on each call and returned, so a caller
        // holding an earlier result sees it change.
        params.clear();

        if (investFlag == 0) {
            // 根据产品ID
            params.put("loanId", bidId);
            // Sends the raw input text; the fixed empty or "false" values are sent as they are.
            params.put("amount", inputAmount.getText().toString());
            params.put("experience", "false");
            params.put("checkbox", "");
            params.put("month", "");
            params.put("jxbl", "");

        } else if (investFlag == 1) {
            // Flow 1 sends bidId as productId and the productId argument as zqzrId; any investFlag
            // other than 0 or 1 returns an empty map.
            params.put("isWeixin", "false");
            params.put("zqzrId",productId);
            params.put("productId", bidId);
            params.put("investId", investId);
            params.put("orgOrderId", orderId);
        }

        return params;
    }


    /**
     * 获取借款协议并打开协议页面
     */
    private void loadAgreement() {
        Map<String, String> params = new HashMap<>();
        // The term type is fixed, so this always requests the same agreement text.
        params.put("termType", "DYBXY");
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("bid/publics/term"), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logText("getAgreement", response.toJSONString());

                // Any code other than "000000" does nothing, with no toast.
                if ("000000".equals(response.getString("code"))) {
                    // Here data is read as a string and parsed, while bindDetail reads it with
                    // getJSONObject.
                    JSONObject data = JSON.parseObject(response.getString("data"));
                    // AgreementActivity receives the term content and a fixed title.
                    Intent intent = new Intent(getActivity(), AgreementActivity.class);
                    intent.putExtra("INTENT_CONTENT", data.getString("termContent"));
                    intent.putExtra("INTENT_TITLE", "示例平台借款协议");
                    startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Shown only for network or request errors, not for failure codes.
                showToast("获取失败，请检查网络连接，稍后重试");
            }
        });

        // add request to queue
        HttpManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this switch acts on the view id.
        super.onClick(v);

        Intent intent;

        switch (v.getId()) {
            case R.id.tv_fragment_project_detail_first_red_packet:
                // Opens the red packet list in selection mode with the current input text; the
                // choice comes back through showRedPacket.
                intent = new Intent(getActivity(), MyRedPacketActivity.class);
                intent.putExtra("INTENT_SELECT_FLG", true);
                intent.putExtra("INTENT_AMOUNT_INPUT", inputAmount.getText().toString());
                startActivity(intent);
                break;
            case R.id.tv_fragment_project_detail_first_recharge:

                // Without a logged-in user, recharge redirects to login with jump flag 98 and
                // skips the account check.
                if (ERongApp.getInstance().getCurrentUser() == null) {
                    showToast("请先登录");
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("INTENT_JUMP_FLAG", 98);
                    startActivity(intent);
                    return;
                }
                // The recharge screen opens only from this callback, and only when the account
                // check reports status 1.
                AppUtils.checkAccountStatus(getActivity(), new OnIndexSelectedListener() {
                    @Override
                    public void onIndexSelected(int status) {
                        // Only status 1 from the account status check opens recharge.
                        if (status == 1) {
                            Intent intent = new Intent(getActivity(), RechargeActivity.class);
                            intent.putExtra("INTENT_DEFAULT_FLAG", false);
                            startActivity(intent);
                        }
                    }
                });
                break;
            case R.id.btn_fragment_project_detail_first_all:
                // 根据剩余金额计算
                // Nothing to fill in before the detail has loaded.
                if (TextUtils.isEmpty(remainAmount)) {
                    break;
                } else if (Float.valueOf(remainAmount) == 0) {
                    // A remaining amount of 0 means the bid is full, so a dialog is shown instead
                    // of filling the input.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("抱歉，无法投资，已经满标")
                            .setPositiveButton("确定", null)
                            .create().show();
                } else {

                    // The login redirect runs before the account check, the same as in the
                    // recharge case.
                    if (ERongApp.getInstance().getCurrentUser() == null) {
                        showToast("请先登录");
                        intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("INTENT_JUMP_FLAG", 98);
                        startActivity(intent);
                        return;
                    }

                    AppUtils.checkAccountStatus(getActivity(), new OnIndexSelectedListener() {
                        @Override
                        public void onIndexSelected(int status) {
                            // Only status 1 from the account status check fills in the amount.
                            if (status == 1) {

                                // The balance is read again inside the callback rather than taken
                                // from the balance field.
                                String balances = ERongApp.getInstance().getCurrentUser().getBalance();

                                if (!TextUtils.isEmpty(balances)) {
                                    // Caps the amount at the remaining amount: a balance of
                                    // 1500.75 with 1000 remaining gives "1000".
                                    balances = Float.valueOf(balances) > Float.valueOf(remainAmount) ? remainAmount : balances;
                                    DecimalFormat format = new DecimalFormat("0");
                                    // Rounding DOWN drops the fraction, so a balance of 800.9
                                    // fills in "800" and never more than is available.
                                    format.setRoundingMode(RoundingMode.DOWN);
                                    String amountText = format.format(Float.valueOf(balances));

                                    // setText runs the watcher, so the estimate updates, and the
                                    // cursor then moves to the end of the text.
                                    inputAmount.setText(amountText);
                                    inputAmount.setSelection(amountText.length());
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.tv_fragment_project_detail_first_treaty:
                // Fetches the agreement each time it is tapped; the screen opens only when the
                // fetch succeeds.
                loadAgreement();
                break;
            default:
                break;
        }
    }

    // 软键盘弹出监听
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero bottoms, as on a first layout, are ignored. Example with a threshold of 640: bottom
        // falling from 1800 to 1000 (a drop of 800) counts as the keyboard opening and shows the
        // small rate row.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > layoutThreshold)) {
            smallRateLayout.setVisibility(View.VISIBLE);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > layoutThreshold)) {
            // The reverse move, with bottom rising by more than the threshold, counts as the
            // keyboard closing and hides the row; smaller moves change nothing.
            smallRateLayout.setVisibility(View.GONE);
        }
    }
}
