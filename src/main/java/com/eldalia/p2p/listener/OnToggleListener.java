package com.eldalia.p2p.listener;

/**
 * 监听toggle操作
 */
public interface OnToggleListener {
	/**
	 * 切换状态
	 */
	public void onToggle(boolean colorful);
}
