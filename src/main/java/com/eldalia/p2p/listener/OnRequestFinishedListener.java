package com.eldalia.p2p.listener;

/**
 * 监听请求完成
 */
public interface OnRequestFinishedListener {
	/**
	 * 请求完成
	 * @param success 请求是否成功
	 * @param message 响应信息
	 */
	public void onRequestFinished(boolean success, String message);
}
