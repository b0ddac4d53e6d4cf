/*
 * Lists the user's account transactions in a paged pull-to-refresh list, filtered by transaction
 * type and by year or month. Two lazily built popups offer the filters. Choosing one updates
 * tranType, year or month, resets pageIndex to 1 and reloads, so every request carries the current
 * filters. loadRecords sends the filters with the page number, handleRecords turns each returned
 * row into an AccountRecord in the shared records list, and the handler ends the refresh animation
 * after each reply.
 */
package com.eldalia.p2p.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldalia.p2p.R;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.adapter.MoneyAccountListAdapter;
import com.eldalia.p2p.model.AccountRecord;
import com.eldalia.p2p.faq.DateUtils;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.ui.base.BaseActivity;
import com.eldalia.p2p.widgets.AccountTypePopupWindow;
import com.eldalia.p2p.widgets.DateSelectPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoneyAccountActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        DateSelectPopupWindow.OnDateSelectedListener, AccountTypePopupWindow.OnTypeSelectedListener {

    private final int pageSize = 10;

    private PullToRefreshListView listView;
    private TextView typeView, timeView, emptyView;
    private View bottomLine;

    private AccountTypePopupWindow typePopup;
    private DateSelectPopupWindow timePopup;

    private MoneyAccountListAdapter adapter;

    /**
     * Parallel lists: the type label at an index is sent as the code at the same index.
     */
    private List<String> typeNames = new ArrayList<>(), typeCodes = new ArrayList<>();
    /**
     * Insertion-ordered, so the popup lists the all-time entry first and then the years from
     * newest down.
     */
    private Map<String, List<String>> monthsByYear = new LinkedHashMap<>();

    /**
     * Current filters, sent with every request. tranType "0" matches the first type entry, and the
     * all-time choice sets year and month to empty strings.
     */
    private String tranType = "0", year = "", month = "";
    /**
     * Next page to request; it starts at 1, is reset to 1 on pull-down or a new filter, and is
     * incremented after each accepted page.
     */
    private int pageIndex = 1;
    private List<AccountRecord> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_account);

        initViews();

        initTypeData();

        showLoadingDialog("加载中...");
        loadRecords(pageIndex);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews() {
        initTitleBar(R.id.tb_money_account_title);

        typeView = findViewById(R.id.tv_money_account_type);
        timeView = findViewById(R.id.tv_money_account_time);
        listView = findViewById(R.id.lv_money_account_list);
        bottomLine = findViewById(R.id.v_money_account_tab_bottom_line);
        emptyView = findViewById(R.id.tv_money_account_tips_visible);

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.line)));
        listView.getRefreshableView().setDividerHeight(2);
        listView.setOnRefreshListener(this);

        adapter = new MoneyAccountListAdapter(this, records);
        listView.setAdapter(adapter);
        // The list shows emptyView while records is empty.
        listView.setEmptyView(emptyView);

        typeView.setOnClickListener(this);
        timeView.setOnClickListener(this);
    }

    private void initTypeData() {
        typeNames.add("全部类型");
        typeCodes.add("0");
        typeNames.add("充值");
        typeCodes.add("1001");
        typeNames.add("提现");
        typeCodes.add("2001");
        typeNames.add("投资");
        typeCodes.add("3001");
        typeNames.add("其他");
        typeCodes.add("1");

        monthsByYear.put("全部时间", new ArrayList<String>());
        int currentYear = DateUtils.getYear(Calendar.getInstance());
        int currentMonth = DateUtils.getMonth(Calendar.getInstance()) + 1; // month starting from 0
        // Each year from the current one down to 2015 gets a whole-year entry, followed by its
        // months in descending order.
        for (int i = currentYear; i >= 2015; i--) {
            List<String> months = new ArrayList<>();
            months.add(i + "全年");
            int startMonth = 12, endMonth = 1;
            // The current year lists months only up to the current month, so a current month of 3
            // gives the whole year, then 3, 2 and 1. Year 2015 stops at month 10. Because of the
            // else-if, if the current year is 2015 its months run from the current month down to
            // 1.
            if (i == currentYear)
                startMonth = currentMonth;
            else if (i == 2015)
                endMonth = 10;
            for (int j = startMonth; j >= endMonth; j--) {
                months.add(j + "月");
            }
            monthsByYear.put(i + "", months);
        }
    }

    private void showTypePopup() {
        // Built once on first use and reused; the dismiss listener clears the tab's selected state
        // however the popup closes.
        if (typePopup == null) {
            typePopup = new AccountTypePopupWindow(this);
            typePopup.setTypes(typeNames);
            typePopup.setOnTypeSelectedListener(this);
            typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    typeView.setSelected(false);
                }
            });
        }
        // A tap while the popup is showing dismisses it, so each tap toggles the popup.
        if (!typePopup.isShowing()) {
            typeView.setSelected(true);
            typePopup.showAt(bottomLine, Gravity.CENTER);
        } else
            typePopup.dismiss();
    }

    private void showTimePopup() {
        if (timePopup == null) {
            timePopup = new DateSelectPopupWindow(this);
            timePopup.setData(monthsByYear);
            timePopup.setOnDateSelectedListener(this);
            timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    timeView.setSelected(false);
                }
            });
        }
        if (!timePopup.isShowing()) {
            timeView.setSelected(true);
            timePopup.showAt(bottomLine, Gravity.CENTER);
        } else
            timePopup.dismiss();
    }

    /**
     * page is final so the response handler can tell handleRecords whether to replace the list or
     * append to it.
     */
    private void loadRecords(final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("tranType", tranType);
        params.put("pageIndex", page + "");
        params.put("pageSize", pageSize + "");
        params.put("year", year);
        params.put("month", month);
        LogUtils.logText(logTag, "getData : " + params.toString());
        ApiRequest recordRequest = new ApiRequest(AppConfig.getPageUrl("user/tranRecordList"), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logText(logTag, "getData onResponse : " + response.toJSONString());
                dismissLoadingDialog();
                handleRecords(response, page);
                handler.sendEmptyMessage(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                showToast("加载数据失败");
                handler.sendEmptyMessage(1);
                LogUtils.logText(logTag, "getData onErrorResponse : " + error.getMessage());
            }
        });
        HttpManager.getInstance(this).addToRequestQueue(recordRequest);
    }

    private void handleRecords(JSONObject response, int page) {
        // Rows are parsed only when the code is "000000"; any other code shows the reply's
        // description and keeps the current list.
        if ("000000".equals(response.getString("code"))) {
            if (page == 1)
                records.clear();
            JSONArray jsonArray = response.getJSONArray("data");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AccountRecord record = new AccountRecord();
                record.setTranTime(jsonObject.getString("tranTime"));
                String amount = jsonObject.getString("revAmount");
                // Non-negative amounts get a leading plus and the unit suffix, while negative
                // amounts keep their own sign. For example, "50.00" becomes "+50.00元", and
                // "-20.00" becomes "-20.00元" with negative set.
                record.setAmount((Float.parseFloat(amount) < 0 ? "" : "+") + amount + "元");
                record.setNegative(Float.parseFloat(amount) < 0);
                record.setTranType(jsonObject.getString("tranType"));
                record.setRemark(jsonObject.getString("remark"));
                records.add(record);
            }
            pageIndex++;
            adapter.notifyDataSetChanged();
        } else {
            showToast(response.getString("description"));
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Call onRefreshComplete when the list has been refreshed.
                listView.onRefreshComplete();
            }
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_money_account_type:
                showTypePopup();
                break;
            case R.id.tv_money_account_time:
                showTimePopup();
                break;
        }
    }

    @Override
    public void onTypeSelected(String type) {
        typeView.setText(type);
        // Finds the code by the label's position, so the second label maps to "1001"; the label
        // must be one of typeNames.
        tranType = typeCodes.get(typeNames.indexOf(type));
        showLoadingDialog("加载中...");
        pageIndex = 1;
        loadRecords(pageIndex);
    }

    @Override
    public void onDateSelected(String year, String month) {
        String date = "";
        // Three cases: a whole-year entry sets only the year, the all-time entry clears both
        // filters, and a single month sets the year and a two-digit month.
        if (month.contains("全年")) {
            this.year = year;
            this.month = "";
            date = month;
        } else if (year.contains("全部")) {
            this.year = "";
            this.month = "";
            date = year;
        } else {
            this.year = year;
            this.month = "";
            date = year + "年" + month;
            // For example, "3月" gives 3, which is below 10, so a 0 is appended first and the month
            // filter becomes "03"; "11月" becomes "11".
            int monthNum = Integer.parseInt(month.replaceAll("月", ""));
            if (monthNum < 10)
                this.month += 0;
            this.month += monthNum;
        }
        timeView.setText(date);
        showLoadingDialog("加载中...");
        // A filter change restarts at page 1, so handleRecords replaces the old list instead of
        // appending to it.
        pageIndex = 1;
        loadRecords(pageIndex);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pageIndex = 1;
        loadRecords(pageIndex);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadRecords(pageIndex);
    }

}
