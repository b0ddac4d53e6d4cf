package com.eldalia.p2p.listener;

import com.eldalia.p2p.model.CertificationInfo;

/**
 * 监听器
 */
public interface OnDataLoadedListener {
	/**
	 * 认证信息加载完成
	 * @param info 认证信息
	 */
	public void onDataLoaded(CertificationInfo info);
}
