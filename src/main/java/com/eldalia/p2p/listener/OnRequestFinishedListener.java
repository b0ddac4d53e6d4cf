package com.eldalia.p2p.listener;

/**
 * 监听请求完成
 */
public interface OnRequestFinishedListener {
	/**
	 * 请求完成
	 * @param success 请求是否成功
	 * @param responseCode 响应代码
	 */
	public void onRequestFinished(boolean success, String responseCode);
}
