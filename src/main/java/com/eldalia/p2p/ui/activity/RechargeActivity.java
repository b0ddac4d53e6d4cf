/*
 * Hosts three recharge pages in a ViewPager, with three tab labels kept in step with the current
 * page through their selected state. Tapping a label moves the pager, and a page change updates
 * currentTab, re-marks the tabs and hides the keyboard. On start, a bank card lookup runs first,
 * and the user info is fetched only when a card is bound. The name and account id from that user
 * info, together with the card, are then handed to the three fragments. The INTENT_DEFAULT_FLAG
 * extra, true when absent, is passed on to the quick-pay fragment.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.R;
import com.eldalia.p2p.listener.OnItemSelectedListener;
import com.eldalia.p2p.adapter.RechargeFragmentAdapter;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.model.BankCardInfo;
import com.eldalia.p2p.ui.base.BaseActivity;
import com.eldalia.p2p.ui.base.BaseFragment;
import com.eldalia.p2p.ui.fragment.RechargeAliPayFragment;
import com.eldalia.p2p.ui.fragment.RechargeBankPayFragment;
import com.eldalia.p2p.ui.fragment.RechargeQuickPayFragment;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends BaseActivity {

    private TextView tvQuickPay;
    private TextView tvAliPay;
    private TextView tvBankPay;

    private ViewPager viewPager;

    private RechargeQuickPayFragment quickPayFragment;
    private RechargeAliPayFragment aliPayFragment;
    private RechargeBankPayFragment bankPayFragment;

    /**
     * Page indexes that match the order in which initFragments adds the fragments, so reordering
     * one means reordering the other.
     */
    private final int TAB_QUICK_PAY = 0;
    private final int TAB_ALI_PAY = 1;
    private final int TAB_BANK_PAY = 2;

    private List<BaseFragment> fragments = new ArrayList<>();
    private int currentTab = 0;

    private TextView[] tabViews;
    /**
     * Read from the INTENT_DEFAULT_FLAG extra in onCreate and only passed on to the quick-pay
     * fragment.
     */
    private boolean defaultFlag = true;
    /**
     * Set by the bank card lookup before loadUserInfo runs, so that setupPayFragments can hand it
     * to the quick-pay fragment.
     */
    private BankCardInfo bankInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recharge);
        // 设置状态栏的颜色
        setStatusBarColor(R.color.transparent);

        defaultFlag = getIntent().getBooleanExtra("INTENT_DEFAULT_FLAG", true);

        // initViews must run before initFragments, which sets the pager's adapter and reads the
        // tab views bound here. checkBankCard comes last because its results are delivered to the
        // fragments created just before.
        initViews();
        initFragments();
        checkBankCard();
    }

    private void initViews(){
        initTitleBar(R.id.tb_recharge);

        tvQuickPay = findViewById(R.id.tv_recharge_quick_pay);
        tvAliPay = findViewById(R.id.tv_recharge_ali_pay);
        tvBankPay = findViewById(R.id.tv_recharge_bank_pay);

        viewPager = findViewById(R.id.vp_recharge_pager);
        // With only three pages, a limit of 3 keeps every page around while the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(3);

        tvQuickPay.setOnClickListener(this);
        tvAliPay.setOnClickListener(this);
        tvBankPay.setOnClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The keyboard is hidden so that input left open on one page does not cover the
                // next.
                hideKeyboard();
                currentTab = position;
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initFragments(){
        quickPayFragment = new RechargeQuickPayFragment();
        aliPayFragment = new RechargeAliPayFragment();
        bankPayFragment = new RechargeBankPayFragment();

        fragments.add(quickPayFragment);
        fragments.add(aliPayFragment);
        fragments.add(bankPayFragment);

        RechargeFragmentAdapter adapter = new RechargeFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        // Same order as the TAB constants. selectTab needs this array, so it is built before the
        // first call below.
        tabViews = new TextView[]{tvQuickPay, tvAliPay, tvBankPay};
        selectTab(currentTab);
    }

    private void selectTab(int index){
        // Exactly one label ends up selected; an index outside 0 to 2 leaves all three unselected.
        for(int i = 0;i < tabViews.length;i++){
            TextView tvTab = tabViews[i];
            if(i == index){
                tvTab.setSelected(true);
            }else{
                tvTab.setSelected(false);
            }
        }
    }

    private void loadUserInfo(){
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/getUserInfo"),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        LogUtils.logText(logTag, "onResponse : " + response.toJSONString());

                        // Closes the dialog that checkBankCard opened, on every outcome of this
                        // request.
                        dismissLoadingDialog();


                        if("000000".equals(response.getString("code"))){
                            setupPayFragments(response);
                        }else{
                            showToast(response.getString("description"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.logText(logTag, "onErrorResponse : " + error.getMessage());
                        dismissLoadingDialog();
                        showToast("获取数据失败");
                    }
                });

        HttpManager.getInstance(this).addToRequestQueue(request);
    }

    private void setupPayFragments(JSONObject response){
        JSONObject data = response.getJSONObject("data");
        String accountId = data.getString("accountId");
        String name = data.getString("name");
        // The quick-pay page gets the bound card, and the other two get the account holder's name
        // and account id.
        quickPayFragment.setBankCard(bankInfo, defaultFlag);
        aliPayFragment.setAccountInfo(name, accountId);
        bankPayFragment.setAccountInfo(name, accountId);
    }

    /**
     * Request chain: bank card, then user info, then fragments. The loading dialog opened here
     * stays up through loadUserInfo and is closed in its callbacks. Status 1 means a card is
     * bound, 0 means none, and anything else is a failure. Without a card the fragments never
     * receive data.
     */
    private void checkBankCard(){
        showLoadingDialog("正在获取数据...");
        AppUtils.queryBankCard(this, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int status, BankCardInfo info) {
                if(status == 1){
                    // Stored before loadUserInfo so that setupPayFragments can read it once the
                    // user info arrives.
                    bankInfo = info;
                    loadUserInfo();
                }else if(status == 0){
                    dismissLoadingDialog();
                    showToast("你没有绑定银行卡，请先绑定银行卡");
                }else{
                    dismissLoadingDialog();
                    showToast("获取数据失败");
                }
            }
        });
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The decor view's token covers whichever field has focus, so no specific EditText is
            // needed.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Tabs only move the pager; the highlight is updated afterwards by onPageSelected.
        switch (v.getId()){
            case R.id.tv_recharge_quick_pay:
                viewPager.setCurrentItem(TAB_QUICK_PAY);
                break;
            case R.id.tv_recharge_ali_pay:
                viewPager.setCurrentItem(TAB_ALI_PAY);
                break;
            case R.id.tv_recharge_bank_pay:
                viewPager.setCurrentItem(TAB_BANK_PAY);
                break;
        }
    }
}
