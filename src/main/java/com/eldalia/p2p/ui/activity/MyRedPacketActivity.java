/*
 * Shows the user's red packets in four tabs and lets them redeem an exchange code for a new one.
 * onCreate reads the select flag and input amount from the intent. initViews builds one
 * RedPacketListFragment per tab type with those values as arguments. loadData requests the first
 * tab type, fills the summary amounts and hands the whole response to the first fragment.
 * Switching pages calls loadPackets on that page's fragment, and a successful exchange calls
 * loadData again. tabTitles, tabTypes and fragments are all matched by index, so they must keep
 * the same length and order.
 */
package com.eldalia.p2p.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.R;
import com.eldalia.p2p.adapter.RedPacketListFragmentAdapter;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.ui.base.BaseActivity;
import com.eldalia.p2p.ui.fragment.RedPacketListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的红包
 *
 */
public class MyRedPacketActivity extends BaseActivity {

    /**
     * The unused, used and overdue amount views are filled from the data2 object in updateSummary.
     */
    private TextView unusedAmountView;
    private TextView usedAmountView;
    private TextView overdueAmountView;
    private TextView effectiveAmountView;
    private TextView explainView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Paired with tabTypes by index: page 0 is titled 未使用 and requests type "4", and page 3 is 未激活
     * with type "3", so editing one array without the other mislabels a tab.
     */
    private String[] tabTitles = {"未使用", "已使用", "已过期", "未激活"};
    private String[] tabTypes = {"4", "2", "1", "3"};
    /**
     * Filled in tab order by initViews, so fragments.get(i) is the page at pager position i, which
     * onPageSelected and updateSummary rely on.
     */
    private List<RedPacketListFragment> fragments = new ArrayList<RedPacketListFragment>();

    /**
     * 是否是选择Activity过来的
     */
    private boolean selectFlg = false;
    /**
     * 输入的金额，用来选择红包
     */
    private String amountInput = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_red_packet);

        Intent intent = getIntent();
        selectFlg = intent.getBooleanExtra("INTENT_SELECT_FLG", false);
        // getStringExtra returns null when the extra is absent, so amountInput then holds null
        // rather than its "" default, and that null is what each fragment receives.
        amountInput = intent.getStringExtra("INTENT_AMOUNT_INPUT");


        // initViews runs first so that the fragments and views which loadData's callback writes to
        // already exist.
        initViews();
        loadData();
    }

    private void initViews() {
        // title bar
        initTitleBar(R.id.tb_my_red_packet);
        getTitleBar().setRightButtonText("兑换红包");
        // The right button uses this activity as its listener and is handled in onClick under
        // btn_title_bar_right.
        getTitleBar().setRightButtonOnclickListener(this);


        tabLayout = findViewById(R.id.tl_my_red_packet);
        viewPager = findViewById(R.id.vp_my_red_packet);
        unusedAmountView = findViewById(R.id.tv_my_red_packet_unused);
        usedAmountView = findViewById(R.id.tv_my_red_packet_used);
        overdueAmountView = findViewById(R.id.tv_my_red_packet_overdue);
        effectiveAmountView = findViewById(R.id.tv_my_red_packet_effect);
        explainView = findViewById(R.id.tv_my_red_packet_explain);
        explainView.setOnClickListener(this);

        // tab layout
        viewPager.setOffscreenPageLimit(4);
        // Each fragment gets its own Bundle with its tab's type and the same select flag and
        // amount; with an offscreen limit of 4 and only four pages, the pager keeps every fragment
        // alive once it is created.
        for (int i = 0; i < tabTypes.length; i++) {
            RedPacketListFragment fragment = new RedPacketListFragment();
            Bundle args = new Bundle();
            args.putString("BUNDLE_TYPE", tabTypes[i]);
            args.putBoolean("BUNDLE_SELECT_FLG", selectFlg);
            args.putString("BUNDLE_AMOUNT_INPUT", amountInput);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        RedPacketListFragmentAdapter adapter = new RedPacketListFragmentAdapter(getSupportFragmentManager(), tabTitles, fragments);

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.logText(logTag, "onPageSelected : " + position);
                // Only a page change reaches this, so page 0 at start-up is filled by
                // updateSummary instead.
                fragments.get(position).loadPackets();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Called after setAdapter so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void loadData() {
        Map<String, String> params = new HashMap<String, String>();
        // Only the first tab's type is requested, because its fragment is the one fed this
        // response.
        params.put("type", tabTypes[0]);

        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/hongBao"), params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logText(logTag, "getData onResponse : " + response.toJSONString());
                updateSummary(response);
                // Moves the pager back to the first tab, whose fragment has just been given the
                // response.
                viewPager.setCurrentItem(0);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logText(logTag, "getData onErrorResponse : " + error.getMessage());
                // On a network failure the summary views keep whatever text they had.
                showToast("加载数据失败");
            }
        }
        );

        HttpManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * 更新未使用、已使用、已过期红包的金额，并显示未使用的红包列表
     * @param response
     */
    private void updateSummary(JSONObject response) {
        // Only a code of "000000" counts as success; otherwise the server's description is shown
        // and the views stay unchanged.
        if ("000000".equals(response.getString("code"))) {
            // The amounts come from data2, while the fragment gets the full response rather than
            // just this object.
            JSONObject data = response.getJSONObject("data2");
            unusedAmountView.setText(data.getString("wsyAmount"));
            overdueAmountView.setText(data.getString("ygqAmount"));
            usedAmountView.setText(data.getString("ysyAmount"));
            fragments.get(0).showPackets(response);
        } else {
            showToast(response.getString("description"));
        }
    }

    private void showExchangeDialog() {
        // Final so the button listener can read the typed code.
        final EditText codeInput = new EditText(this);
        codeInput.setHint("请输入红包兑换码");
        codeInput.setSingleLine();
        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // FrameLayout margins are in pixels, so the field is inset 40 px on each side whatever the
        // screen density.
        params.leftMargin = 40;
        params.rightMargin = 40;
        codeInput.setLayoutParams(params);
        container.addView(codeInput);

        new AlertDialog.Builder(this).setTitle("兑换红包").setView(container).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String code = codeInput.getText().toString();
                // The clicked dialog closes, so an empty code opens a fresh dialog with a new,
                // empty EditText rather than keeping the old one.
                if (TextUtils.isEmpty(code)) {
                    showToast("兑换码不能为空，请重新输入");
                    showExchangeDialog();
                } else {
                    exchangeRedPacket(code);

                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    private void exchangeRedPacket(String code) {
        // Dismissed in both the success and the error callback.
        showLoadingDialog("正在兑换中...");
        Map<String, String> params = new HashMap<String, String>();
        // The code is sent exactly as typed, without trimming.
        params.put("qzm", code);

        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/getQzmForHb"), params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissLoadingDialog();
                LogUtils.logText(logTag, "exchange onResponse : " + response.toString());
                if ("000000".equals(response.getString("code"))) {
                    showToast("兑换成功");
                    // Reloading refreshes the summary amounts and the first tab so the redeemed
                    // packet appears.
                    loadData();
                } else {
                    // A failure code shows a fixed message, not the server's description.
                    showToast("兑换失败，请稍后再试");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                showToast("兑换失败，请稍后再试");
                LogUtils.logText(logTag, "exchange onErrorResponse : " + error.getMessage());
            }
        }
        );

        HttpManager.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        // Base-class handling runs before this activity's own cases.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_my_red_packet_explain:
                openActivity(RedPacketInstructionsActivity.class);
                break;
            // The title bar's right button, whose listener was set in initViews.
            case R.id.btn_title_bar_right:
                // 兑换红包
                showExchangeDialog();
                break;
        }
    }
}
