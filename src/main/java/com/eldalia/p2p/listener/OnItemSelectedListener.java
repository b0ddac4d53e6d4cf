package com.eldalia.p2p.listener;

import com.eldalia.p2p.model.BankCardInfo;

/**
 * 监听器
 */
public interface OnItemSelectedListener {
	/**
	 * 监听银行卡是否被选中
	 */
	public void onItemSelected(int position, BankCardInfo bankCard);
}
