package com.eldalia.p2p.listener;

/**
 * 监听计数
 */
public interface OnCountChangedListener {
	/**
	 * 监听数量变化
	 * @param count
	 */
	public void onCountChanged(int count);
}
