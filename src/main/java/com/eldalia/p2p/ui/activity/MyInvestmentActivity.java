/*
 * Shows the user's investments in four tabs, each a pull-to-refresh list placed as one page of a
 * ViewPager. Per-tab state is kept in parallel arrays indexed by the tab constant: list view,
 * adapter, backing data list, next page to request and a loaded flag. A tab loads its first page
 * lazily on first selection; after that, pull-down reloads page 1 and pull-up requests the stored
 * next page. loadList sends a paged request and hands the response to that tab's parser, which
 * fills the data list and advances the page index. It then posts a message to the handler, which
 * ends the list's refresh animation.
 */
package com.eldalia.p2p.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.R;
import com.eldalia.p2p.adapter.InvestmentListAdapter;
import com.eldalia.p2p.adapter.MyInvestmentPagerAdapter;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.model.InvestmentRecord2;
import com.eldalia.p2p.ui.base.BaseActivity;
import com.eldalia.p2p.widgets.SlidingTabCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的投资页面
 */
public class MyInvestmentActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PullToRefreshBase.OnRefreshListener2 {

	private TextView tvInvesting;
	private TextView tvReturning;
	private TextView tvSettlement;
	private TextView tvTransfer;

	private SlidingTabCursor tabCursor;
	private ViewPager viewPager;
	/**
	 * These arrays are all sized in initLists to the number of tab text views, and slot i belongs
	 * to the tab added i-th to tabViews.
	 */
	private PullToRefreshListView[] listViews;
	private InvestmentListAdapter[] adapters;
	private List<InvestmentRecord2>[] dataLists;
	/**
	 * Next page to request per tab; starts at 1, grows by one after each parsed response with code
	 * "000000", and is reset to 1 on pull-down.
	 */
	private int[] pageIndexes;
	/**
	 * Set as soon as a tab's first request is queued, not when it succeeds, so selecting the tab
	 * again never repeats that load; pull-down still reloads it.
	 */
	private boolean[] loaded;

	/**
	 * The tab constants serve as array indices and as ViewPager page positions, so they must match
	 * the order of tabViews and of the pager's pages.
	 */
	private final int investingTab = 0;
	private final int returningTab = 1;
	private final int settlementTab = 2;
	private final int transferTab = 3;

	/**
	 * Pages are numbered from 1, and a pageIndex equal to this value tells each parser to replace
	 * the list instead of appending.
	 */
	private final int firstPageIndex = 1;
	private final String refreshFlagKey = "BUNDLE_REFRESH_FLAG";
	private final int pageSize = 10;

	private List<TextView> tabViews = new ArrayList<>();

	/**
	 * Pull-to-refresh callbacks load this tab rather than inspecting the view they receive, so it
	 * must track the visible page.
	 */
	private int currentTab = investingTab;

	/**
	 * Message 1 carries the tab index in its bundle under refreshFlagKey and ends that tab's
	 * refresh animation.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Bundle data = msg.getData();
				int refreshTab = data.getInt(refreshFlagKey);
				listViews[refreshTab].onRefreshComplete();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_investment);

		setStatusBarColor(R.color.themeBlue);
		initViews();
		initLists();

		showLoadingDialog("加载中...");
		// Tab 0 is loaded and flagged here before selectTab, so the selectTab call below only
		// highlights the tab and does not send a second request.
		loadList(firstPageIndex, investingTab);
		loaded[investingTab] = true;
		selectTab(investingTab);
	}

	@Override
	protected void onDestroy() {
		// Pending refresh-complete messages are dropped so the handler does not touch list views
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initViews() {
		initTitleBar(R.id.tb_my_investment_title);

		tvInvesting = findViewById(R.id.tv_my_investment_investing);
		tvReturning = findViewById(R.id.tv_my_investment_returning);
		tvSettlement = findViewById(R.id.tv_my_investment_settlement);
		tvTransfer = findViewById(R.id.tv_my_investment_transfer);
		tabCursor = findViewById(R.id.stc_my_investment_cursor);
		viewPager = findViewById(R.id.vp_my_investment_viewpager);

		tvInvesting.setOnClickListener(this);
		tvReturning.setOnClickListener(this);
		tvSettlement.setOnClickListener(this);
		tvTransfer.setOnClickListener(this);
		tabViews.add(tvInvesting);
		tabViews.add(tvReturning);
		tabViews.add(tvSettlement);
		tabViews.add(tvTransfer);

		viewPager.setOnPageChangeListener(this);

		// The cursor is given the same tab count as tabViews, so its position steps line up with
		// the four labels.
		tabCursor.setTabCount(tabViews.size());
		tabCursor.setTabColor(getResources().getColor(R.color.themeBlue));
	}

	private void initLists() {
		int length = tabViews.size();
		listViews = new PullToRefreshListView[length];
		adapters = new InvestmentListAdapter[length];
		dataLists = new List[length];
		pageIndexes = new int[length];
		loaded = new boolean[length];
		for (int i = 0; i < length; i++) {
			pageIndexes[i] = firstPageIndex;
			List<InvestmentRecord2> data = new ArrayList<>();
			dataLists[i] = data;
			loaded[i] = false;
			// The adapter wraps the same list object that the parsers fill, so
			// notifyDataSetChanged is enough to show new rows.
			InvestmentListAdapter adapter = new InvestmentListAdapter(this, data);
			adapters[i] = adapter;

			PullToRefreshListView listView = new PullToRefreshListView(this);

			// The placeholder text is added to the list's parent container and registered as its
			// empty view, so it appears whenever the adapter has no rows.
			TextView tv = new TextView(this);
			tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			tv.setText("没有相关的记录O(＞﹏＜)O");
			tv.setVisibility(View.GONE);
			tv.setGravity(Gravity.CENTER);
			((ViewGroup) listView.getRefreshableView().getParent()).addView(tv);
			listView.setEmptyView(tv);

			// BOTH enables pull-down, handled by onPullDownToRefresh, which restarts at the first page,
			// and pull-up, handled by onPullUpToRefresh, which requests the next page.
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			listView.getRefreshableView().setDivider(null);
			// With the divider drawable removed, the divider height still leaves a 50-pixel gap
			// between rows.
			listView.getRefreshableView().setDividerHeight(50);
			listView.setAdapter(adapter);
			// All four lists report to this activity, which picks the tab from currentTab.
			listView.setOnRefreshListener(this);

			listViews[i] = listView;
		}

		// The pager adapter receives the array itself, so page i shows listViews[i].
		viewPager.setAdapter(new MyInvestmentPagerAdapter(listViews));
	}

	private void selectTab(int position) {
		currentTab = position;
		for (int i = 0; i < tabViews.size(); i++) {
			TextView tv = tabViews.get(i);
			if (i == position) {
				tv.setSelected(true);
			} else {
				tv.setSelected(false);
			}
		}
		LogUtils.logText(logTag, "changeTab refreshFlags " + position + " : " + loaded[position]);
		// Only the first selection of a tab loads data; later selections show what is already in
		// its list.
		if (!loaded[position]) {
			showLoadingDialog("加载中...");
			loadList(firstPageIndex, position);

			loaded[position] = true;
		}
	}

	/**
	 * 加载指定标签页的列表
	 *
	 * @param pageIndex 页码，为第一页时清空原有数据
	 * @param tab 标签页
	 */
	private void loadList(final int pageIndex, final int tab) {
		LogUtils.logText(logTag, "getList : " + tab);
		Map<String, String> params = new HashMap<>();
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", pageSize + "");
		// Investing sends 1, returning 2 and settlement 3; any other tab, including transfer,
		// keeps the default of 1.
		int creType = 1;
		if (tab == investingTab) {
			creType = 1;
		} else if (tab == returningTab) {
			creType = 2;
		} else if (tab == settlementTab) {
			creType = 3;
		}
		params.put("creType", creType + "");

		// tab and pageIndex are final so the callbacks route the response to the tab that issued
		// the request, even if the user has switched tabs since.
		ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/myCreditorList"), params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dismissLoadingDialog();
				if (tab == investingTab) {
					parseInvesting(response, pageIndex);
				} else if (tab == returningTab) {
					parseReturning(response, pageIndex);
				} else if (tab == settlementTab) {
					parseSettlement(response, pageIndex);
				} else if (tab == transferTab) {
					parseTransfer(response, pageIndex);
				}
				// Posted after every parse, whatever the code. The error callback stops the refresh
				// itself.
				Message msg = new Message();
				msg.what = 1;
				Bundle data = new Bundle();
				data.putInt(refreshFlagKey, tab);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();
				// On error the page index and data are left unchanged, so the next pull-up asks
				// for the same page again.
				listViews[tab].onRefreshComplete();
			}
		});

		HttpManager.getInstance(this).addToRequestQueue(request);
	}

	/**
	 * 解析投资中的数据
	 */
	private void parseInvesting(JSONObject response, int pageIndex) {
		LogUtils.logText(logTag, "parseInvestingData : " + response.toJSONString());
		// Comparing from the literal avoids a NullPointerException when "code" is missing; any
		// other code leaves the list and page index untouched.
		if ("000000".equals(response.getString("code"))) {
			List<InvestmentRecord2> list = dataLists[investingTab];
			// Example: after pages 1 and 2 load, pageIndexes holds 3 and pull-up requests page 3;
			// pull-down sends page 1, which clears the list once it succeeds.
			if (pageIndex == firstPageIndex) {
				list.clear();
			}
			JSONArray array = response.getJSONArray("data");
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj = array.getJSONObject(i);
				InvestmentRecord2 data = new InvestmentRecord2();
				data.setBidName(obj.getString("bidName"));
				data.setAmount(obj.getString("invAmount"));
				data.setRate(AppUtils.formatRate(obj.getString("rate")));
				String endDate = "";
				// endDate is optional here, and an absent key becomes an empty date string.
				if (obj.containsKey("endDate")) {
					endDate = obj.getString("endDate");
				}
				data.setDate(endDate);
				data.setDetail("进度:" + obj.getString("tbjd") + "%");
				data.setType(0);
				list.add(data);
			}
			// The index advances even when the returned array is empty, so an empty page 3 still
			// moves the next request to page 4.
			pageIndexes[investingTab] += 1;
			adapters[investingTab].notifyDataSetChanged();
		}
	}

	/**
	 * 解析回款中的数据
	 */
	private void parseReturning(JSONObject response, int pageIndex) {
		LogUtils.logText(logTag, "parseReturningData : " + response.toJSONString());
		if ("000000".equals(response.getString("code"))) {
			List<InvestmentRecord2> list = dataLists[returningTab];
			if (pageIndex == firstPageIndex) {
				list.clear();
			}
			JSONArray array = response.getJSONArray("data");
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj = array.getJSONObject(i);
				InvestmentRecord2 data = new InvestmentRecord2();
				data.setBidName(obj.getString("bidName"));
				// Returning records take the total amount and the payback time, with a fixed
				// status text as detail.
				data.setAmount(obj.getString("totalAmount"));
				data.setRate(AppUtils.formatRate(obj.getString("rate")));
				data.setDate(obj.getString("backTime"));
				data.setDetail("回款中");
				data.setType(1);
				list.add(data);
			}
			pageIndexes[returningTab] += 1;
			adapters[returningTab].notifyDataSetChanged();
		}
	}

	/**
	 * 解析结算中的数据
	 */
	private void parseSettlement(JSONObject response, int pageIndex) {
		LogUtils.logText(logTag, "parseSettlementData : " + response.toJSONString());
		if ("000000".equals(response.getString("code"))) {
			List<InvestmentRecord2> list = dataLists[settlementTab];
			if (pageIndex == firstPageIndex) {
				list.clear();
			}
			JSONArray array = response.getJSONArray("data");
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj = array.getJSONObject(i);
				InvestmentRecord2 data = new InvestmentRecord2();
				data.setType(2);
				data.setBidName(obj.getString("bidName"));
				data.setAmount(obj.getString("invAmount"));
				data.setRate(AppUtils.formatRate(obj.getString("rate")));
				data.setDate(obj.getString("endDate"));
				// Settlement shows the earned amount as returned by the server, without
				// formatting.
				data.setDetail(obj.getString("earnAmount"));
				list.add(data);
			}
			pageIndexes[settlementTab] += 1;
			adapters[settlementTab].notifyDataSetChanged();
		}
	}

	/**
	 * 暂时没有数据
	 */
	private void parseTransfer(JSONObject response, int pageIndex) {
		// The transfer tab ignores the response body and code: page 1 only clears the list, so the
		// tab always shows its empty view, while the page index still advances.
		List<InvestmentRecord2> list = dataLists[transferTab];
		if (pageIndex == firstPageIndex) {
			list.clear();
		}
		pageIndexes[transferTab] += 1;
		adapters[transferTab].notifyDataSetChanged();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The cursor follows the drag, using the fractional offset between the current page and
		// the next one.
		tabCursor.scrollToTab(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		// Tab clicks also pass through here, because setCurrentItem triggers this callback
		// whenever the page changes.
		selectTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_my_investment_investing:
				viewPager.setCurrentItem(investingTab);
				break;
			case R.id.tv_my_investment_returning:
				viewPager.setCurrentItem(returningTab);
				break;
			case R.id.tv_my_investment_settlement:
				viewPager.setCurrentItem(settlementTab);
				break;
			case R.id.tv_my_investment_transfer:
				viewPager.setCurrentItem(transferTab);
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		LogUtils.logText(logTag, "onPullDownToRefresh : " + currentTab);
		// Resetting the index here means a pull-down followed by a pull-up requests page 2 after
		// the reloaded first page.
		pageIndexes[currentTab] = firstPageIndex;

		loadList(firstPageIndex, currentTab);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		LogUtils.logText(logTag, "onPullUpToRefresh : " + currentTab);
		// Requests the page after the last one that parsed with code "000000".
		loadList(pageIndexes[currentTab], currentTab);
	}
}
