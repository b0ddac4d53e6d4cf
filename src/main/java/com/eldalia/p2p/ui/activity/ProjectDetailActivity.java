/*
 * Shows one project's detail page, built from intent extras, with two fragments stacked in a
 * DragLayout. The first fragment receives the bid and investment extras and later validates the
 * user's input and builds request params. The second fragment loads its data only when the user
 * drags to the next page. Tapping the invest button runs asynchronous checks for login, real-name
 * status and trade password, then posts to bid/buyBid or creditor/bidExchange depending on
 * investFlag, and a successful response's data map is handed to BankWebActivity. A red-packet
 * choice arriving through onNewIntent is kept in hbParams and sent with the next investment.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.listener.OnPositionChangedListener;
import com.eldalia.p2p.listener.OnCountChangedListener;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.ui.base.BaseActivity;
import com.eldalia.p2p.ui.fragment.ProjectDetailFirstFragment;
import com.eldalia.p2p.ui.fragment.ProjectDetailSecondFragment;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.widgets.DragLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * FileName: ProjectDetailActivity
 * Description: 项目详情页
 */
public class ProjectDetailActivity extends BaseActivity {

	/**
	 * 控件
	 */
	private DragLayout dragLayout;
	private ImageButton backButton;
	private TextView titleText;
	private Button investButton;
	
	/**
	 * 项目id
	 */
	private String bidId;
	
	/**
	 * 页面跳转标识
	 */
	private int jumpFlag;
	
	/**
	 * 项目名称
	 */
	private String bidName;
	
	/**
	 * 项目状态
	 */
	private String bidStatus;
	
	/**
	 * 支付方式
	 */
	private String paymentType;
	
	/**
	 * 投资标识
	 */
	private int investFlag;
	
	/**
	 * 转让
	 */
	private String transferSale;
	
	/**
	 * 产品
	 */
	private String productId;
	
	/**
	 * 投资id
	 */
	private String investId;
	
	/**
	 * 转让订单
	 */
	private String orderId;
	
	/**
	 * fragment
	 */
	private ProjectDetailFirstFragment firstFragment = new ProjectDetailFirstFragment();
	private ProjectDetailSecondFragment secondFragment = new ProjectDetailSecondFragment();

	/**
	 * 上下文对象
	 */
	private Context context;
	
	/**
	 * 红包参数
	 */
	private String hbParams = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_detail);
		context = this;
		Intent intent = getIntent();
		// Each extra is read once here. Absent string extras stay null, and the two int flags
		// default to 0, so a missing INTENT_INVEST_FLAG selects the invest path rather than the
		// transfer path.
		bidName = intent.getStringExtra("INTENT_BID_NAME");
		bidId = intent.getStringExtra("INTENT_BID_ID");
		jumpFlag = intent.getIntExtra("INTENT_JUMP_FLAG", 0);
		bidStatus = intent.getStringExtra("INTENT_BID_STATUS");
		paymentType = intent.getStringExtra("INTENT_BID_PAYMENT_TYPE");
		investFlag = intent.getIntExtra("INTENT_INVEST_FLAG", 0);
		transferSale = intent.getStringExtra("INTENT_TRANSFER_SALE");
		productId = intent.getStringExtra("INTENT_PRODUCT_ID");
		investId = intent.getStringExtra("INTENT_INVEST_ID");
		orderId = intent.getStringExtra("INTENT_ORDER_ID");
		LogUtils.logText(logTag, "paymentType1 : " + paymentType);
		initViews();
	}

	/**
	 * 方法作用: 初始化控件
	 * 参数: 无
	 * 返回值: 无
	 */
	private void initViews() {
		dragLayout = findViewById(R.id.dl_project_detail_content);
		backButton = findViewById(R.id.imgBtn_project_detail_back);
		titleText = findViewById(R.id.tv_project_detail_title);
		investButton = findViewById(R.id.btn_project_detail_invest);
		// With a null or empty name, the title keeps whatever text the layout gives it.
		if (!TextUtils.isEmpty(bidName)) {
			titleText.setText(bidName);
		}
		
		//项目可投资状态：投标中、转让中
		if (!"TBZ".equals(bidStatus) && !"ZRZ".equals(bidStatus)) {
			//如果不可投，禁用按钮
			investButton.setEnabled(false);
			// A null bidStatus fails both equals checks, so a missing status extra also leaves the
			// button disabled and greyed with the freeze colour.
			investButton.setBackgroundColor(getResources().getColor(R.color.freeze));
		}
		
		// The activity itself handles both clicks, which are routed through onClick at the bottom.
		backButton.setOnClickListener(this);
		investButton.setOnClickListener(this);
		
		//传递参数
		Bundle firstBundle = new Bundle();
		// The first fragment gets every id and flag it needs to validate input and build the
		// request params; the second fragment gets only the bid id and the jump flag.
		firstBundle.putString("BUNDLE_BID_ID", bidId);
		firstBundle.putString("BUNDLE_BID_PAYMENT_TYPE", paymentType);
		firstBundle.putInt("BUNDLE_INVEST_FLAG", investFlag);
		firstBundle.putString("BUNDLE_TRANSFER_SALE", transferSale);
		firstBundle.putString("BUNDLE_PRODUCT_ID", productId);
		firstBundle.putString("BUNDLE_INVEST_ID", investId);
		firstBundle.putString("BUNDLE_ORDER_ID", orderId);
		firstFragment.setArguments(firstBundle);
		
		Bundle secondBundle = new Bundle();
		secondBundle.putString("BUNDLE_BID_ID", bidId);
		secondBundle.putInt("BUNDLE_JUMP_FLAG", jumpFlag);
		secondFragment.setArguments(secondBundle);
		// Arguments are set before this single transaction adds both fragments, so each fragment
		// can read its bundle when it is created.
		getSupportFragmentManager().beginTransaction()
			.add(R.id.fl_project_detail_first, firstFragment)
			.add(R.id.fl_project_detail_second, secondFragment).commit();

		//设置下一页监听
		DragLayout.NextPageListener listener = new DragLayout.NextPageListener() {
			
			@Override
			public void onNextPage() {
				//第二个fragment加载数据
				secondFragment.loadData();
			}
		};
		// The second fragment's data is fetched only when DragLayout reports a move to the next
		// page, not when the activity opens.
		dragLayout.setNextPageListener(listener);
	}
	
	/**
	 * 方法作用: 校验用户信息并投资
	 * 参数: 无
	 * 返回值: 无
	 */
	private void checkAndInvest() {
		// No loading dialog is shown on this branch; the login screen opens with jump flag 98, and
		// the user must tap invest again afterwards.
		if (ERongApp.getInstance().getCurrentUser() == null) {//未登录
			showToast("请先登录");
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("INTENT_JUMP_FLAG", 98);
			startActivity(intent);
		} else {
			// The dialog stays up across both asynchronous checks. Each branch that stops below
			// dismisses it, while the submit paths leave that to their response handlers.
			showLoadingDialog("加载中...");
			AppUtils.checkRealNameStatus(this, new OnPositionChangedListener() {
				
				@Override
				public void onPositionChanged(int realNameStatus) {
					// A status of 1 continues and 0 means the step is not done; any other value is
					// treated as a failed lookup. The trade-password check below uses the same
					// scheme.
					if (realNameStatus == 1) {//已实名认证
						AppUtils.checkTradePassword(context, new OnCountChangedListener() {
							
							@Override
							public void onCountChanged(int tradePasswordStatus) {
								if (tradePasswordStatus == 1) {//已设置交易密码
									// When the input is invalid, this method only closes the
									// dialog; nothing is sent.
									if (firstFragment.isInputValid()) { 
										//根据 投资/转让 操作
										if (investFlag == 0) {
											// investFlag 0 sends an investment and 1 sends a
											// transfer; other values send no request.
											submitInvest();
										} else if (investFlag == 1) {
											submitTransfer();
										}
									} else {
										dismissLoadingDialog();
									}
								} else if (tradePasswordStatus == 0) {
									dismissLoadingDialog();
									showLongToast("您还没设置交易密码，请先到账户管理设置交易密码");
								} else {
									dismissLoadingDialog();
									showToast("获取交易密码状态，请检查网络连接或稍后重试");
								}
							}
						});
					} else if (realNameStatus == 0) {
						dismissLoadingDialog();
						showLongToast("您还没进行实名认证，请先到账户管理进行实名认证");
					} else {
						dismissLoadingDialog();
						showToast("获取实名状态失败，请检查网络连接或稍后重试");
					}
				}
			});
		}
	}
	
	/**
	 * 方法作用: 提交投资
	 * 参数: 无
	 * 返回值: 无
	 */
	private void submitInvest() {
		//请求参数
		Map<String, String> params = firstFragment.buildRequestParams();
		// hbParams stays "" until a red packet is chosen, so the checkbox key is always present in
		// the params.
		params.put("checkbox", hbParams);
		LogUtils.logText(logTag, "invest params : " + params.toString());
		
		//构建请求
		ApiRequest request = new ApiRequest(AppConfig.getPageUrl("bid/buyBid"), params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				dismissLoadingDialog();
				LogUtils.logText(logTag, "invest onResponse : " + response.toJSONString());
				// Only the code "000000" counts as success; any other code shows the server's
				// description text.
				if ("000000".equals(response.getString("code"))) {
					//获取返回参数
					HashMap<String, String> map = JSON.parseObject(response.getJSONObject("data").toJSONString(), HashMap.class);
					//拼接请求参数
					Intent intent = new Intent(ProjectDetailActivity.this, BankWebActivity.class);
					// The response's data object, converted to a HashMap, travels as an extra so
					// BankWebActivity can carry on the bid, with jump flag 4.
					intent.putExtra("INTENT_PARAMS_MAP", map);
					intent.putExtra("INTENT_TITLE", "投标");
					intent.putExtra("INTENT_JUMP_FLAG", 4);
					startActivity(intent);
				} else {
					showToast(response.getString("description"));
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or server error closes the dialog that was opened in checkAndInvest.
				dismissLoadingDialog();
				showToast("投标失败，请检查网络连接或稍后再试");
				LogUtils.logText(logTag, "invest onErrorResponse : " + error.getMessage());
			}
		});
		
		//加入队列
		HttpManager.getInstance(this).addToRequestQueue(request);
	}

	/**
	 * 
	 * 方法作用: 提交转让
	 * 参数: 无
	 * 返回值: 无
	 */
	private void submitTransfer() {
		// Unlike submitInvest, this method opens its own dialog, and no red-packet param is added
		// to transfer requests.
		showLoadingDialog("投资中...");
		
		//请求参数
		Map<String, String> params = firstFragment.buildRequestParams();
		LogUtils.logText(logTag, "transfer params : " + params.toString());
		
		//构建请求
		ApiRequest request = new ApiRequest(AppConfig.getPageUrl("creditor/bidExchange"), params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				dismissLoadingDialog();
				LogUtils.logText(logTag, "transfer onResponse : " + response.toJSONString());
				// Success and failure are handled the same way as in submitInvest, with the same
				// title and jump flag passed to BankWebActivity.
				if ("000000".equals(response.getString("code"))) {
					//获取返回参数
					HashMap<String, String> map = JSON.parseObject(response.getJSONObject("data").toJSONString(), HashMap.class);
					//拼接请求参数
					Intent intent = new Intent(ProjectDetailActivity.this, BankWebActivity.class);
					intent.putExtra("INTENT_PARAMS_MAP", map);
					intent.putExtra("INTENT_TITLE", "投标");
					intent.putExtra("INTENT_JUMP_FLAG", 4);
					startActivity(intent);
				} else {
					showToast(response.getString("description"));
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();
				showToast("投资失败，请检查网络连接或稍后再试");
				LogUtils.logText(logTag, "transfer onErrorResponse : " + error.getMessage());
			}
		});
		
		//加入队列
		HttpManager.getInstance(this).addToRequestQueue(request);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This call is needed so that a later getIntent returns this newer intent instead of the
		// one that launched the activity.
		setIntent(intent);
		
		//如果从使用红包跳转回来
		if (intent.getBooleanExtra("INTENT_BACK_RED_PACKET", false)) {
			hbParams = intent.getStringExtra("INTENT_HB_PARAMS");
			LogUtils.logText(logTag, "onNewIntent : " + hbParams);
			
			//修改ui，展示所选红包
			if(TextUtils.isEmpty(hbParams)){
				hbParams = "";
			} else {
				String[] paramsArr = hbParams.split(",");
				firstFragment.showRedPacket(paramsArr[1]);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The base class gets the click first; only the two known ids are handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imgBtn_project_detail_back:
			finish();
			break;
		case R.id.btn_project_detail_invest:
			checkAndInvest();
			break;
		default:
	        break;
		}
	}
}
