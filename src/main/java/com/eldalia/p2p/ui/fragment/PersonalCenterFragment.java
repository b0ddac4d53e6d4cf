/*
 * Builds the account screen: a header with name, avatar, totals and an optional second balance,
 * above a grid of six menu items. On every onResume, loadUserInfo fetches the account of the
 * logged-in user. bindUserInfo then writes the data into the views, into the current user held by
 * ERongApp, and into menu items at fixed indexes 0, 3 and 5, so the order set by initMenuItems
 * matters. Clicks open activities either directly or after AppUtils account checks.
 * checkAccountState chains a real-name check into a trade-password check.
 */
package com.eldalia.p2p.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.listener.OnCountChangedListener;
import com.eldalia.p2p.listener.OnIndexSelectedListener;
import com.eldalia.p2p.listener.OnPositionChangedListener;
import com.eldalia.p2p.adapter.PersonalCenterMenuAdapter;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.model.MenuItem;
import com.eldalia.p2p.ui.activity.MessageCenterActivity;
import com.eldalia.p2p.ui.activity.PersonalSettingsActivity;
import com.eldalia.p2p.ui.activity.RealNameActivity;
import com.eldalia.p2p.ui.activity.RechargeActivity;
import com.eldalia.p2p.ui.activity.TotalAssetActivity;
import com.eldalia.p2p.ui.activity.TradePasswordActivity;
import com.eldalia.p2p.ui.activity.WebActivity;
import com.eldalia.p2p.ui.activity.WithdrawalActivity;
import com.eldalia.p2p.ui.base.BaseFragment;
import com.eldalia.p2p.widgets.BadgeView;
import com.eldalia.p2p.widgets.CircleImageView;
import com.eldalia.p2p.widgets.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class PersonalCenterFragment extends BaseFragment {

	private Button withdrawalButton;
	private Button rechargeButton;
	private LinearLayout totalAssetLayout;
	private LinearLayout inviteLayout;
	private RelativeLayout sqLayout;
	private BadgeView emailBadge;
	private CircleImageView avatarView;
	private TextView nameView;
	private TextView totalView;
	private TextView availableView;
	private TextView sqBalanceView;
	private TextView sqWithdrawalView;
	private ExpandGridView menuGrid;

	private PersonalCenterMenuAdapter menuAdapter;

	private List<MenuItem> menuItems = new ArrayList<MenuItem>();
	/**
	 * The six items are fields reused across view recreation; initMenuItems resets their values
	 * and re-adds them in a fixed order.
	 */
	private MenuItem investMenuItem = new MenuItem();
	private MenuItem calendarMenuItem = new MenuItem();
	private MenuItem moneyMenuItem = new MenuItem();
	private MenuItem bankMenuItem = new MenuItem();
	private MenuItem bonusMenuItem = new MenuItem();
	private MenuItem redPacketMenuItem = new MenuItem();
	
	/**
	 * Set by bindUserInfo from "weChatUrlSq" and read only by the click on the second withdrawal
	 * view.
	 */
	private String weChatUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtils.logText(logTag, "PersonalCenterFragment onCreateView");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews must run before initMenuItems, because initMenuItems sets its adapter on the
		// menuGrid found there.
		View view = inflater.inflate(R.layout.activity_personal_center, null);
		initViews(view);
		initMenuItems();
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Account data is fetched on every resume, including returns from the activities this
		// screen opens.
		loadUserInfo();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden){
		// Only forwards the call, so hiding or showing the fragment does not reload; onResume
		// does.
		super.onHiddenChanged(hidden);
	}

	private void initViews(View view) {
		avatarView = (CircleImageView) view
				.findViewById(R.id.tv_head/* CircleImageView */);
		rechargeButton = view.findViewById(R.id.btn_recharge);
		withdrawalButton = view.findViewById(R.id.btn_withdrawal);
		menuGrid = (ExpandGridView) view
				.findViewById(R.id.gv_personal_center_menu);
		emailBadge = (BadgeView) view
				.findViewById(R.id.bv_personal_center_email);
		totalAssetLayout = (LinearLayout) view
				.findViewById(R.id.ll_personal_center_total_asset);
		nameView = view.findViewById(R.id.tv_personal_center_name);
		totalView = (TextView) view
				.findViewById(R.id.tv_personal_center_total);
		availableView = (TextView) view
				.findViewById(R.id.tv_personal_center_available);
		inviteLayout = (LinearLayout) view
				.findViewById(R.id.ll_personal_center_invite_friends);
		sqLayout = view.findViewById(R.id.rl_personal_center_sq);
		sqBalanceView = view.findViewById(R.id.tv_personal_center_sq_balance);
		sqWithdrawalView = view.findViewById(R.id.tv_personal_center_sq_withdrawal);

		// The badge shows the mail icon, and its tip is switched later by letterCount.
		emailBadge.setContentImage(R.drawable.email);
		emailBadge.setOnClickListener(this);
		sqWithdrawalView.setOnClickListener(this);

		avatarView.setOnClickListener(this);
		nameView.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		withdrawalButton.setOnClickListener(this);
		totalAssetLayout.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);

		// position indexes menuItems directly. Items with no target show the not-open dialog;
		// initMenuItems gives the calendar and bonus items none.
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MenuItem item = menuItems.get(position);

				if (item.getTarget() != null) {
					openActivity(item.getTarget());
				} else {
					showNotOpenDialog();
				}
			}
		});
	}

	private void initMenuItems() {
		// A recreated view fills the list again.
		menuItems.clear();
		// Resulting order: 0 investment, 1 calendar, 2 money account, 3 bound cards, 4 referral
		// bonus, 5 red packet; bindUserInfo relies on indexes 0, 3 and 5.
		investMenuItem.setType("TYPE_MY_INVESTMENT");
		// Icons, titles and targets are looked up in MenuItem.resourceMap by string key and cast
		// to the expected type.
		investMenuItem.setIconRes((Integer) MenuItem.resourceMap
				.get("ICON_MY_INVESTMENT"));
		investMenuItem
				.setTitle((String) MenuItem.resourceMap.get("TYPE_MY_INVESTMENT"));
		// Placeholder subtitles; bindUserInfo overwrites only those of items 0 and 3.
		investMenuItem.setSubtitle("投标中 : 0笔");
		investMenuItem
				.setTarget((Class<?>) MenuItem.resourceMap.get("ACT_MY_INVESTMENT"));
		menuItems.add(investMenuItem);

		calendarMenuItem.setType("TYPE_REMITTANCE_CALENDAR");
		calendarMenuItem.setIconRes((Integer) MenuItem.resourceMap
				.get("ICON_REMITTANCE_CALENDAR"));
		calendarMenuItem.setTitle((String) MenuItem.resourceMap
				.get("TYPE_REMITTANCE_CALENDAR"));
		calendarMenuItem.setSubtitle("+0.00");
		calendarMenuItem.setShowBadge(false);
		menuItems.add(calendarMenuItem);

		moneyMenuItem.setType("TYPE_MONEY_ACCOUNT");
		moneyMenuItem.setIconRes((Integer) MenuItem.resourceMap
				.get("ICON_MONEY_ACCOUNT"));
		moneyMenuItem.setTitle((String) MenuItem.resourceMap.get("TYPE_MONEY_ACCOUNT"));
		moneyMenuItem.setSubtitle("");
		moneyMenuItem.setTarget((Class<?>) MenuItem.resourceMap
				.get("ACT_MONEY_ACCOUNT"));
		menuItems.add(moneyMenuItem);

		/*
		 * 2.1绑卡数量 2.2推荐奖励 2.3 我的红包
		 */

		bankMenuItem.setType("TYPE_BOUND_CARD");
		bankMenuItem
				.setIconRes((Integer) MenuItem.resourceMap.get("ICON_BOUND_CARD"));
		bankMenuItem.setTitle((String) MenuItem.resourceMap.get("TYPE_BOUND_CARD"));
		bankMenuItem.setSubtitle("0张");
		bankMenuItem.setTarget((Class<?>) MenuItem.resourceMap
				.get("ACT_MY_BANK_CARD"));
		menuItems.add(bankMenuItem);

		bonusMenuItem.setType("TYPE_REFERRAL_BONUSES");
		bonusMenuItem.setIconRes((Integer) MenuItem.resourceMap
				.get("ICON_REFERRAL_BONUSES"));
		bonusMenuItem.setTitle((String) MenuItem.resourceMap
				.get("TYPE_REFERRAL_BONUSES"));
		bonusMenuItem.setSubtitle("+0.00");
		menuItems.add(bonusMenuItem);

		redPacketMenuItem.setType("TYPE_MY_RED_PACKET");
		redPacketMenuItem.setIconRes((Integer) MenuItem.resourceMap
				.get("ICON_MY_RED_PACKET"));
		redPacketMenuItem.setTitle((String) MenuItem.resourceMap
				.get("TYPE_MY_RED_PACKET"));
		redPacketMenuItem.setSubtitle("");
		redPacketMenuItem.setShowBadge(false);
		redPacketMenuItem.setTarget((Class<?>) MenuItem.resourceMap
				.get("ACT_MY_RED_PACKET"));
		menuItems.add(redPacketMenuItem);
		// A new adapter is made on each call over the same list object.
		menuAdapter = new PersonalCenterMenuAdapter(getActivity(), menuItems);
		menuGrid.setAdapter(menuAdapter);
	}

	public void loadUserInfo() {
		ERongApp app = ERongApp.getInstance();
		// With no current user nothing is requested and the views keep their previous text.
		if (app.getCurrentUser() != null ) {
			// The loading dialog is dismissed in both the success and the error listener.
			showLoadingDialog("");
			ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/account"),
					null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtils.logText(logTag, "getData onResponse : "
									+ response.toJSONString());
							dismissLoadingDialog();
							bindUserInfo(response);
							// After the views are bound, AppUtils.refreshUserInfo is called with a
							// null second argument.
							AppUtils.refreshUserInfo(getActivity(), null);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoadingDialog();
							LogUtils.logText(logTag, "getData onErrorResponse : "
									+ error.getMessage());
						}
					});
			HttpManager.getInstance(getActivity())
					.addToRequestQueue(request);
		}
	}

	private void bindUserInfo(JSONObject response) {
		// Only a code of "000000" updates anything; any other response leaves the screen
		// unchanged.
		if ("000000".equals(response.getString("code"))) {
			JSONObject data = response.getJSONObject("data");
			nameView.setText(data.getString("userName"));
			totalView.setText(data.getString("totalAmount"));
			String availableAmount = data.getString("overAmount");
			// The available amount is both shown and stored as the current user's balance.
			ERongApp.getInstance().getCurrentUser().setBalance(availableAmount);
			availableView.setText(availableAmount);
			// 设置头像
			String imgUrl = AppConfig.getFullUrl(data.getString("photo"));
			ImageRequest imageRequest = new ImageRequest(imgUrl,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							avatarView.setImageBitmap(response);
							ERongApp
									.getInstance()
									.getCurrentUser()
									.setAvatar(response);
						}
					}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed avatar download falls back to the bundled default head.
							avatarView.setImageResource(R.drawable.head_default);
						}
					});
			HttpManager.getInstance(getActivity())
					.addToRequestQueue(imageRequest);

			// A positive letterCount turns the mail badge tip on; 0 turns it off.
			if (data.getIntValue("letterCount") > 0) {
				emailBadge.setTip(true);
			} else {
				emailBadge.setTip(false);
			}

			// 设置投资中的笔数
			MenuItem item = menuItems.get(0);
			// Item 0 is the investment entry; for example, a tbCount of 3 gives "投标中 : 3笔".
			item.setSubtitle("投标中 : " + data.getIntValue("tbCount") + "笔");
			// 绑卡张数
			menuItems.get(3).setSubtitle(data.getIntValue("bankCount") + "张");

			// Item 5 is the red packet entry, whose badge shows only while redPkgAmount is above
			// 0.
			if (data.getIntValue("redPkgAmount") > 0) {
				item = menuItems.get(5);
				item.setShowBadge(true);
			} else {
				item = menuItems.get(5);
				item.setShowBadge(false);
			}
			
			//处理双乾的
			boolean isSq = false;
			if (data.containsKey("isSq")) {
				isSq = data.getBooleanValue("isSq");
			}			
			ERongApp.getInstance().getCurrentUser().setSqEnabled(isSq);
			if (isSq) {
				sqLayout.setVisibility(View.VISIBLE);
			} else {
				sqLayout.setVisibility(View.GONE);
			}
			String sqBalance = data.getString("accBalanceSq");		
			// The balance text is set even when sqLayout is hidden.
			sqBalanceView.setText(sqBalance + "元");
			weChatUrl = data.getString("weChatUrlSq");
			
			// One notify after all three item updates redraws the grid.
			menuAdapter.notifyDataSetChanged();

		}
	}

	private void showNotOpenDialog() {
		// The only button has a null listener, so it just closes the dialog.
		new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage("暂未开启,敬请期待").setPositiveButton("确定", null)
				.create().show();
	}
	
	/**
	 * A status of 0 from the real-name check prompts for real-name verification. A status of 1
	 * starts the trade-password check, which prompts only when it returns 0. Any other status
	 * shows nothing.
	 */
	public void checkAccountState() {
		LogUtils.logText(logTag, "getState");
		ERongApp app = ERongApp.getInstance();
		if (app.getCurrentUser() != null) {
			// 将实名认证、交易密码认证单独放开，先判断是否实名认证，再根据是否设置交易密码提示相应的对话框
			AppUtils.checkRealNameStatus(getActivity(),
					new OnPositionChangedListener() {
						@Override
						public void onPositionChanged(int realNameStatus) {
							if (realNameStatus == 0) {
								new AlertDialog.Builder(getActivity())
								.setTitle("提示")
								.setMessage("当前还没实名认证")
								.setPositiveButton("去实名",
										new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												openActivity(RealNameActivity.class);
											}
										}).setNegativeButton("取消", null)
										.create().show();
							}else if (realNameStatus == 1) {
								//检测是有设置交易密码
								AppUtils.checkTradePassword(
										getActivity(),
										new OnCountChangedListener() {
											@Override
											public void onCountChanged(int tradePasswordStatus) {
												if (tradePasswordStatus == 0) {
													new AlertDialog.Builder(
															getActivity())
															.setTitle("提示")
															.setMessage(
																	"当前还没设置交易密码")
															.setPositiveButton("去设置",
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			openActivity(TradePasswordActivity.class);
																		}
																	})
															.setNegativeButton(
																	"取消", null)
															.create().show();
												}
											}
										});
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		// The avatar and the name fall through to the same settings screen.
		case R.id.tv_head:/* 头像 */
		case R.id.tv_personal_center_name:/* 名字 */
			openActivity(PersonalSettingsActivity.class);
			break;
		case R.id.bv_personal_center_email:
			openActivity(MessageCenterActivity.class);
			break;
		case R.id.ll_personal_center_total_asset:
			openActivity(TotalAssetActivity.class);
			break;
		case R.id.btn_withdrawal:
			// Withdrawal and recharge open only when checkAccountStatus reports status 1. Any other
			// status does nothing here.
			AppUtils.checkAccountStatus(getActivity(),
					new OnIndexSelectedListener() {
						@Override
						public void onIndexSelected(int status) {
							if (status == 1) {
								openActivity(WithdrawalActivity.class);
							}
						}
					});
			break;
		case R.id.btn_recharge:
			AppUtils.checkAccountStatus(getActivity(),
					new OnIndexSelectedListener() {

						@Override
						public void onIndexSelected(int status) {
							if (status == 1) {
								openActivity(RechargeActivity.class);
							}
						}
					});
			break;
		case R.id.ll_personal_center_invite_friends:
			showNotOpenDialog();
			break;
		case R.id.tv_personal_center_sq_withdrawal:
			// Passes the weChatUrl stored by the most recent successful bindUserInfo, with a fixed
			// page title.
			intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("INTENT_URL", weChatUrl);
			intent.putExtra("INTENT_TITLE", "双乾提现");
			startActivity(intent);
			break;
		default:
			break;
		}
		

	}

}
