/*
 * Shows two paged lists of bids in one pull-to-refresh list view: ordinary bids from the bid list
 * endpoint and transfers from the creditor list endpoint. The tab buttons swap between them by
 * swapping adapters. Pull-down and a filter choice load page 1 of the current tab, while pull-up
 * asks for that tab's stored next page. Each response is parsed into the tab's own list, which its
 * adapter wraps, and the tab's page counter is advanced. Message 1 is then posted to the handler
 * to end the refresh indicator. currentTab, both page counters and filterCode are shared state
 * read by every request.
 */
package com.eldalia.p2p.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.R;
import com.eldalia.p2p.adapter.InvestmentProjectAdapter;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.model.BidItem;
import com.eldalia.p2p.ui.activity.ProjectDetailActivity;
import com.eldalia.p2p.ui.base.BaseFragment;
import com.eldalia.p2p.widgets.FiltratePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestmentFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2{

	private ImageButton filterButton;
	private Button highQualityButton;
	private Button transferButton;
	private PullToRefreshListView listView;
	private TextView emptyView;
	
	private InvestmentProjectAdapter investAdapter;
	private InvestmentProjectAdapter transferAdapter;
	
	private FiltratePopupWindow filterPopup;
	
	/**
	 * Sent as pageSize on every list request for both tabs.
	 */
	private final int PAGE_SIZE = 10;
	
	/**
	 * Shown as the popup's choices; FILTER_CODES is read at the same index, so the two arrays must
	 * keep the same length and order.
	 */
	private final String[] FILTER_LABELS = new String[]{"不限", "3个月以下", "3-6个月", "6-9个月",
		"9-12个月", "12个月以上"};
	
	/**
	 * Index 0 sends an empty code, which is also filterCode's starting value, so choosing the
	 * first label returns to the unfiltered request.
	 */
	private final String[] FILTER_CODES = new String[]{"", "SGYYX", "SDLGY", "LDJGY", 
		"JDSEGY", "SEGYYS"};	
	
	/**
	 * Next page to request on pull-up for each tab. It is reset to 1 on pull-down and raised only
	 * after a successful parse, so after the first page 1 load it holds 2.
	 */
	private int investPageIndex = 1;
	private int transferPageIndex = 1;
	/**
	 * These lists are owned by the adapters built in initViews and are cleared and appended in
	 * place, never replaced, so the adapters keep seeing them.
	 */
	private List<BidItem> investList = new ArrayList<BidItem>();
	private List<BidItem> transferList = new ArrayList<BidItem>();
	
	/**
	 * 0 selects the bid endpoint, parser and counter; 1 selects the transfer ones.
	 */
	private int currentTab = 0;
	/**
	 * Lets the transfer tab fetch data only on its first selection; later switches just swap the
	 * adapter back in.
	 */
	private boolean transferLoaded = false;
	
	/**
	 * Sent as "trem" on requests for both tabs; changed only by the filter popup.
	 */
	private String filterCode = "";
	
	/**
	 * Message 1 ends the pull-to-refresh animation. The success and error listeners both post it,
	 * so the indicator stops either way.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				listView.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_investment, null);
		initViews(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// The first load is page 1 of the bid tab, since investPageIndex still holds 1 here.
		loadList(investPageIndex, 0);
	}

	@Override
	public void onDestroy(){
		// Drops any pending message 1 so onRefreshComplete is not run after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 获取列表数据
	 * 
	 * @param pageIndex 页码
	 * @param type 类型 0:优质项目 1:转让项目
	 */
	private void loadList(final int pageIndex, final int type) {
		// pageIndex and type are final captures, so a response is parsed into the tab that issued
		// it even if the user switched tabs while it was in flight.
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", "" + pageIndex);
		params.put("pageSize", "" + PAGE_SIZE);
		params.put("trem", filterCode);
		String url = "";
		// Type 0 requests the bid list and type 1 requests the creditor transfer list.
		if (type == 0) {
			url = AppConfig.getPageUrl("bid/publics/bidList");
		}else if (type == 1) {
			url = AppConfig.getPageUrl("creditor/publics/creditorList");
		}
		final ApiRequest request = new ApiRequest(url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtils.logText(logTag, "InvestmentFragment getList onResponse : "
								+ response.toJSONString());
						if (type == 0) {
							parseInvestList(response, pageIndex);
						}else if (type == 1) {
							parseTransferList(response, pageIndex);
						}						
						handler.sendEmptyMessage(1);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.logText(logTag, "InvestmentFragment getList onErrorResponse : "
								+ error.getMessage());
						// end the pull-to-refresh state on failure as well
						handler.sendEmptyMessage(1);
					}
				});
		// The request is queued here; the listeners above run when it completes.
		HttpManager.getInstance(getActivity()).
		addToRequestQueue(request);
	}
	
	/**
	 * Applies one page only when the code equals "000000". Any other code leaves the list, counter
	 * and adapter as they were, so the next pull-up asks for the same page again.
	 */
	private void parseInvestList(JSONObject response, int pageIndex) {
		if ("000000".equals(response.getString("code"))) {
			// Page 1 clears first, so a refresh replaces the rows instead of appending to stale
			// ones.
			if (pageIndex == 1) {
				investList.clear();
			}
			JSONArray arr = response.getJSONArray("data");
			for (int i = 0; i < arr.size(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				BidItem bid = new BidItem();  
				bid.setBidId(obj.getString("id"));
				bid.setPaymentType(obj.getString("paymentType"));
				bid.setRate(obj.getString("rate"));
				// On this tab the shown amount comes from remainAmount.
				bid.setAmount(obj.getString("remainAmount"));
				bid.setStatus(obj.getString("status"));
				bid.setCycle(obj.getIntValue("cycle"));
				bid.setTitle(obj.getString("bidTitle"));
				bid.setMode(0);
				// Only "S" marks an item as day-based; any other value or a missing key gives
				// false.
				if ("S".equals(obj.getString("isDay"))) {
					bid.setDayBased(true);
				}else {
					bid.setDayBased(false);
				}
				investList.add(bid);
			}
			// Moves up by one for each accepted page, however many rows it held.
			investPageIndex++;
			investAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Parses transfer rows much like parseInvestList, with these differences: the bid id comes
	 * from "bidId" and the row's own id is kept as productId. The amount comes from revInterest.
	 * salePrice, investId and orgOrderId are added for the detail screen.
	 */
	private void parseTransferList(JSONObject response, int pageIndex) {
		LogUtils.logText(logTag, "parseTransferData : " + response.toJSONString());
		if ("000000".equals(response.get("code"))) {
			if (pageIndex == 1) {
				transferList.clear();
			}
			JSONArray arr = response.getJSONArray("data");
			for (int i = 0; i < arr.size(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				BidItem bid = new BidItem();
				bid.setBidId(obj.getString("bidId"));
				bid.setPaymentType(obj.getString("paymentType"));
				bid.setRate(obj.getString("rate"));
				bid.setAmount(obj.getString("revInterest"));
				bid.setTransferSale(obj.getString("salePrice"));
				bid.setStatus(obj.getString("status"));
				bid.setCycle(obj.getIntValue("cycle"));
				bid.setTitle(obj.getString("creditorTitle"));
				bid.setMode(1);
				bid.setProductId(obj.getString("id"));
				bid.setInvestId(obj.getString("investId"));
				bid.setOrderId(obj.getString("orgOrderId"));
				if ("S".equals(obj.getString("isDay"))) {
					bid.setDayBased(true);
				}else {
					bid.setDayBased(false);
				}
				transferList.add(bid);
			}
			transferPageIndex++;
			transferAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Must run before any load, because both parsers call notifyDataSetChanged on the adapters
	 * created here.
	 */
	private void initViews(View view) {
		highQualityButton = view.findViewById(R.id.btn_fragment_investment_high_quality);
		transferButton = view.findViewById(R.id.btn_fragment_investment_transfer);
		listView = view.findViewById(R.id.lv_fragment_investment_list);
		filterButton = view.findViewById(R.id.imgBtn_investment_filtrate);
		emptyView = view.findViewById(R.id.tv_fragment_investment_empty);

		highQualityButton.setOnClickListener(this);
		transferButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		
		highQualityButton.setSelected(true);
		
		// The third argument matches the mode each parser stamps on its items: 0 for bids and 1
		// for transfers.
		investAdapter = new InvestmentProjectAdapter(getActivity(), investList, 0);
		transferAdapter = new InvestmentProjectAdapter(getActivity(), transferList, 1);
		listView.setAdapter(investAdapter);
		// BOTH enables the pull-down callback (reload page 1) and the pull-up callback (load the
		// next page) below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);	
		listView.setEmptyView(emptyView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read through the parent's adapter rather than a list field, so it
				// comes from whichever tab's adapter is set now.
				BidItem bidItem = (BidItem) parent.getAdapter().getItem(position);
				
				Intent intent = new Intent(getActivity(), ProjectDetailActivity.class);
				intent.putExtra("INTENT_BID_ID", bidItem.getBidId());
				intent.putExtra("INTENT_BID_NAME", bidItem.getTitle());
				intent.putExtra("INTENT_JUMP_FLAG", 2);						
				intent.putExtra("INTENT_BID_STATUS", bidItem.getStatus());
				intent.putExtra("INTENT_BID_PAYMENT_TYPE", bidItem.getPaymentType());
				intent.putExtra("INTENT_INVEST_FLAG", bidItem.getMode());						
				// The transfer sale, product, invest and order ids are set only by
				// parseTransferList.
				intent.putExtra("INTENT_TRANSFER_SALE", bidItem.getTransferSale());
				intent.putExtra("INTENT_PRODUCT_ID", bidItem.getProductId());
				intent.putExtra("INTENT_INVEST_ID", bidItem.getInvestId());
				intent.putExtra("INTENT_ORDER_ID", bidItem.getOrderId());
				startActivity(intent);
			}
		});	
	}
	
	/**
	 * Builds the popup once and reuses it. Its listener stores the chosen code, reloads page 1 of
	 * the current tab only, then dismisses. The other tab keeps rows loaded under the old filter
	 * until it is refreshed.
	 */
	private void toggleFilterPopup(){
		if(filterPopup == null){
			filterPopup = new FiltratePopupWindow(getActivity());
			filterPopup.setItems(FILTER_LABELS);
			filterPopup.setOnItemChosenListener(new FiltratePopupWindow.OnItemChosenListener() {
				@Override
				public void onItemChosen(int index){
					filterCode = FILTER_CODES[index];
					InvestmentFragment.this.onPullDownToRefresh(listView);
					filterPopup.dismiss();
				}
			});
		}
		
		// The same button both opens and closes the popup.
		if(filterPopup.isShowing()){
			filterPopup.dismiss();
		}else{
			filterPopup.showAt(filterButton, Gravity.RIGHT);
		}
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		switch(v.getId()){
			case R.id.imgBtn_investment_filtrate:
				toggleFilterPopup();
				break;
			// Going back to the bid tab never reloads; it shows whatever investList already holds.
			case R.id.btn_fragment_investment_high_quality:
				highQualityButton.setSelected(true);
				transferButton.setSelected(false);
				currentTab = 0;
				listView.setAdapter(investAdapter);
				break;
			case R.id.btn_fragment_investment_transfer:
				transferButton.setSelected(true);
				highQualityButton.setSelected(false);
				currentTab = 1;
				if (!transferLoaded) {
					// currentTab must already be 1 here, because the refresh this starts reads it
					// to choose which list to load. setRefreshing only shows the indicator
					// (PullToRefresh 2.1.1 calls no listener for it), so the refresh is started here.
					listView.setRefreshing(true);
					onPullDownToRefresh(listView);
					transferLoaded = true;
				}
				// The adapter is set after the first request is started; its response fills
				// transferList, which this adapter wraps.
				listView.setAdapter(transferAdapter);
				break;
			default:
				break;
		}
	}

	@Override
     public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Resets only the current tab's counter. loadList is then always asked for page 1, and the
		// successful parse raises the counter to 2.
		if (currentTab == 0) {
			investPageIndex = 1;
		}else if (currentTab == 1) {
			transferPageIndex = 1;
		}		
		loadList(1,currentTab);		
     }

     @Override
     public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    	 // Falls back to 1 if currentTab is neither 0 nor 1. For example, after two accepted bid
    	 // pages investPageIndex is 3, so a pull-up asks for page 3.
    	 int index = 1;
    	 if (currentTab == 0) {
			index = investPageIndex;
		}else if (currentTab == 1) {
			index = transferPageIndex;
		}
    	 loadList(index, currentTab);
     }
     

}
