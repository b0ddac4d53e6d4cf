package com.eldalia.p2p.listener;

/**
 * 监听器
 */
public interface OnPositionChangedListener {
	/**
	 * 监听位置变化
	 */
	public void onPositionChanged(int position);
}
