/*
 * Collects a recharge amount for a bank card set from outside, then starts the recharge. A
 * TextWatcher rejects a second decimal point, or more than two digits after the point, by
 * restoring the text from before the edit. Pressing next runs checkInput and, if it passes, posts
 * the amount to pay/charge. A response with code "000000" has its data parsed into a map, which
 * goes to BankWebActivity together with the activity title and a jump flag chosen by defaultFlag.
 */
package com.eldalia.p2p.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.model.BankCardInfo;
import com.eldalia.p2p.ui.activity.BankWebActivity;
import com.eldalia.p2p.ui.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class RechargeQuickPayFragment extends BaseFragment {
    private TextView bankNameView;
    private TextView bankCardView;
    private EditText amountInput;
    private Button nextButton;
    /**
     * Chooses the jump flag passed to BankWebActivity: true gives 6 and false gives 5. It stays
     * true until setBankCard sets it.
     */
    private boolean defaultFlag = true;
    /**
     * Starts as an empty card so checkInput can call getId before any card has been set.
     */
    private BankCardInfo bankCard = new BankCardInfo();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge_quick_pay, null);
        bankNameView = view.findViewById(R.id.tv_recharge_bank_name);
        bankCardView = view.findViewById(R.id.tv_recharge_bank_card);
        amountInput = view.findViewById(R.id.et_recharge_amount);
        nextButton = view.findViewById(R.id.btn_recharge_next);
        nextButton.setOnClickListener(this);
        amountInput.addTextChangedListener(new TextWatcher() {

            // A snapshot of the whole text before each edit, used to roll back a rejected one.
            String preStr = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                preStr = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only the inserted characters. Typing "." into "12.5" gives currentStr "." while
                // preStr already has a dot, so the field goes back to "12.5".
                String currentStr = charSequence.subSequence(start, start + count)
                        .toString();
                if (preStr.contains(".") && ".".equals(currentStr)) {
                    // setText runs this watcher again, this time with the restored text.
                    amountInput.setText(preStr);
                    // Puts the cursor back where the rejected edit started.
                    amountInput.setSelection(start);
                }
                String text = charSequence.toString();
                if (text.contains(".")) {
                    // size counts the last dot and the digits after it. "12.34" gives 5 - 2 = 3
                    // and stays, while "12.345" gives 6 - 2 = 4 and is reverted, so at most two
                    // decimals survive.
                    int size = text.length() - text.lastIndexOf(".");
                    if (size > 3) {
                        amountInput.setText(preStr);
                        amountInput.setSelection(start);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return view;
    }

    /**
     * Until setBankCard is called the card has no id. The card check runs before the amount check,
     * so a missing card is reported first.
     */
    private boolean checkInput(){
        boolean valid = false;
        String amount = amountInput.getText().toString();
        if(TextUtils.isEmpty(bankCard.getId())){
            showToast("您还没有绑定银行卡，请先绑定银行卡");
        }else if(TextUtils.isEmpty(amount)){
            showToast("请填写充值金额");
        }else{
            valid = true;
        }
        return valid;
    }

    private void submitRecharge(){
        // The amount is sent exactly as typed; the watcher's limits are the only shaping it gets.
        String amount = amountInput.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("amount", amount);
        params.put("rechargeType", "1");
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("pay/charge"), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.logText(logTag, jsonObject.toJSONString());
                if(jsonObject.getString("code").equals("000000")){
                    // The response's data string becomes the parameter map that BankWebActivity
                    // receives. HashMap is Serializable, so it fits in an Intent extra.
                    HashMap<String, String> paramsMap = JSON
                            .parseObject(jsonObject.getString("data"), HashMap.class);
                    Intent webIntent = new Intent(getActivity(), BankWebActivity.class);
                    webIntent.putExtra("INTENT_PARAMS_MAP", paramsMap);
                    webIntent.putExtra("INTENT_TITLE", getActivity().getTitle().toString());
                    if(defaultFlag){
                        webIntent.putExtra("INTENT_JUMP_FLAG", 6);
                    }else{
                        webIntent.putExtra("INTENT_JUMP_FLAG", 5);
                    }
                    startActivity(webIntent);
                }else{
                    showToast(jsonObject.getString("description"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure shows a toast only; nothing is retried.
                showToast("网络错误，请稍后重试");
            }
        });
        // Tagging the request with the fragment lets the Volley queue cancel it by tag.
        request.setTag(this);
        HttpManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Call only after onCreateView, since bankCardView is set there. This replaces the placeholder
     * card so checkInput can pass, and stores defaultFlag for the next submit.
     */
    public void setBankCard(BankCardInfo bankCard, boolean defaultFlag){
        this.bankCard = bankCard;
        this.defaultFlag = defaultFlag;
        bankCardView.setText(bankCard.getCardNumber());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_recharge_next:
                // A failed check has already shown its toast, so nothing is sent.
                if(checkInput()){
                    submitRecharge();
                }
                break;
            default:
                break;
        }
    }
}
