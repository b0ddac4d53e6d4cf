/*
 * Shows the user's asset breakdown. On creation it queues one request to user/totalAssets, then
 * formats four amounts to two decimals with a 元 suffix. It also feeds a MagnificentChart each
 * amount's share of totalAmount as a percentage. When totalAmount is zero the chart gets an empty
 * list with animation off, so no division by zero happens. A failed request only closes the
 * loading dialog and logs the error.
 */
package com.eldalia.p2p.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.R;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.model.ChartItem;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.ui.base.BaseActivity;
import com.eldalia.p2p.widgets.MagnificentChart;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TotalAssetActivity extends BaseActivity {

    //<editor-fold desc="field">

    private TextView principalText;
    private TextView interestText;
    private TextView availableText;
    private TextView freezeText;

    private MagnificentChart assetChart;

    //</editor-fold>

    //<editor-fold desc="activity">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_total_asset);

        initViews();
        // The views are looked up before the request is queued, since bindAssetData writes to them
        // when the response arrives.
        loadTotalAssets();
    }

    private void initViews() {
        initTitleBar(R.id.tb_total_asset_title);

        principalText = findViewById(R.id.tv_total_asset_principal);
        interestText = findViewById(R.id.tv_total_asset_interest);
        availableText = findViewById(R.id.tv_total_asset_available);
        freezeText = findViewById(R.id.tv_total_asset_freeze);

        assetChart = findViewById(R.id.magnificentChart);
    }

    //</editor-fold>

    //<editor-fold desc="method">

    private void loadTotalAssets() {
        showLoadingDialog("加载中...");

        ApiRequest apiRequest = new ApiRequest(AppConfig.getPageUrl("user/totalAssets"),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logText(logTag, "getData onResponse : "+response.toJSONString());
                dismissLoadingDialog();
                bindAssetData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                LogUtils.logText(logTag, "getData onErrorResponse : " + error.getMessage());
            }
        });

        HttpManager.getInstance(this).addToRequestQueue(apiRequest);
    }

    private void bindAssetData(JSONObject response) {
        // Any non-success code leaves the texts and the chart untouched and shows no message.
        if ("000000".equals(response.getString("code"))) {
            JSONObject data = response.getJSONObject("data");

            String dsbj = data.getString("dsbj");
            String dslx = data.getString("dslx");
            String overAmount = data.getString("overAmount");
            String freezeAmount = data.getString("freezeAmount");
            String totalAmount = data.getString("totalAmount");

            // BigDecimal parses each string exactly, and "0.00" keeps at least one integer digit
            // and exactly two decimals. For example, ".5" shows as 0.50. DecimalFormat rounds
            // half-even by default, so 2.345 shows as 2.34.
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            String principalStr = decimalFormat.format(new BigDecimal(dsbj));
            String interestStr = decimalFormat.format(new BigDecimal(dslx));
            String availableStr = decimalFormat.format(new BigDecimal(overAmount));
            String freezeStr = decimalFormat.format(new BigDecimal(freezeAmount));

            principalText.setText(principalStr+ "元");
            interestText.setText(interestStr+ "元");
            availableText.setText(availableStr+ "元");
            freezeText.setText(freezeStr+ "元");

            List<ChartItem> chartItemList = new ArrayList<ChartItem>();

            // totalAmount is compared as a number, so "0" and "0.00" both count as zero and take
            // this branch.
            if (Float.valueOf(totalAmount) == 0) {
                assetChart.setAnimationState(false);
            } else {
                float dsbjNum = Float.parseFloat(dsbj);
                float dslxNum = Float.parseFloat(dslx);
                float overAmountNum = Float.parseFloat(overAmount);
                float freezeAmountNum = Float.parseFloat(freezeAmount);
                float totalAmountNum = Float.parseFloat(totalAmount);

                // Each share is amount / total * 100. For example, dsbj 250 with totalAmount 1000
                // gives 25.
                ChartItem item1 = new ChartItem("principal", dsbjNum / totalAmountNum * 100,
                        getResources().getColor(R.color.principal));
                ChartItem item2 = new ChartItem("interest", dslxNum / totalAmountNum * 100,
                        getResources().getColor(R.color.interest));
                ChartItem item3 = new ChartItem("available", overAmountNum / totalAmountNum * 100,
                        getResources().getColor(R.color.available));
                ChartItem item4 = new ChartItem("freeze", freezeAmountNum / totalAmountNum * 100,
                        getResources().getColor(R.color.freeze));

                chartItemList.add(item1);
                chartItemList.add(item2);
                chartItemList.add(item3);
                chartItemList.add(item4);
            }

            assetChart.setChartItemsList(chartItemList);
            // A maximum of 100 matches the percentage scale of the item values.
            assetChart.setMaxValue(100);

            // The chart gets the raw totalAmount string, not the two-decimal form used in the four
            // text fields.
            assetChart.setAmount(totalAmount);
        }
    }

    //</editor-fold>
}
