/*
 * Describes the cells of the personal-centre menu. A static table, filled once when the class
 * loads, maps string keys to icon drawable ids, titles and target activity classes. Each instance
 * is a mutable bean for one cell, whose icon, title, subtitle, target and badge flag a caller
 * sets.
 */
package com.eldalia.p2p.model;

import com.eldalia.p2p.R;
import com.eldalia.p2p.ui.activity.MoneyAccountActivity;
import com.eldalia.p2p.ui.activity.MyBankCardActivity;
import com.eldalia.p2p.ui.activity.MyInvestmentActivity;
import com.eldalia.p2p.ui.activity.MyRedPacketActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心菜单项
 */
// resourceMap holds each cell's icon (ICON_ keys, drawable ids), title (TYPE_ keys) and the screen
// it opens (ACT_ keys). A cell without an ACT_ entry has no target and is not open yet.
public class MenuItem {

	/**
	 * Public, mutable and shared by every user of the class. Values have mixed types (Integer for
	 * ICON_ keys, String for TYPE_ keys, Class for ACT_ keys), so a reader must cast by key
	 * prefix, and a get on a missing key returns null.
	 */
	public static Map<String, Object> resourceMap = new HashMap<String, Object>();

	static {
		// Keys in a group share the suffix after the prefix, and the drawable ids are autoboxed to
		// Integer.
		resourceMap.put("ICON_MY_INVESTMENT", R.drawable.icon_my_investment);
		resourceMap.put("TYPE_MY_INVESTMENT", "我的投资");
		resourceMap.put("ACT_MY_INVESTMENT", MyInvestmentActivity.class);

		resourceMap.put("ICON_REMITTANCE_CALENDAR", R.drawable.icon_remittance_calendar);
		resourceMap.put("TYPE_REMITTANCE_CALENDAR", "回款日历");

		resourceMap.put("ICON_MONEY_ACCOUNT", R.drawable.icon_money_account);
		resourceMap.put("TYPE_MONEY_ACCOUNT", "资金账户");
		resourceMap.put("ACT_MONEY_ACCOUNT", MoneyAccountActivity.class);

		resourceMap.put("ICON_BOUND_CARD", R.drawable.icon_bound_card);
		resourceMap.put("TYPE_BOUND_CARD", "银行卡");
		resourceMap.put("ACT_MY_BANK_CARD", MyBankCardActivity.class);

		resourceMap.put("ICON_REFERRAL_BONUSES", R.drawable.icon_referral_bonuses);
		resourceMap.put("TYPE_REFERRAL_BONUSES", "推荐奖励");

		resourceMap.put("ICON_MY_RED_PACKET", R.drawable.icon_my_red_packet);
		resourceMap.put("TYPE_MY_RED_PACKET", "我的红包");
		resourceMap.put("ACT_MY_RED_PACKET", MyRedPacketActivity.class);
	}

	private String type;
	private int iconRes;
	private String title;
	private String subtitle;
	/**
	 * Activity class the cell opens, or null when the cell has no target.
	 */
	private Class<?> target;
	private boolean showBadge;

	public void setType(String type) {
		this.type = type;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public Class<?> getTarget() {
		return target;
	}

	public void setTarget(Class<?> target) {
		this.target = target;
	}

	public boolean isShowBadge() {
		return showBadge;
	}

	public void setShowBadge(boolean showBadge) {
		this.showBadge = showBadge;
	}
}
