/*
 * Builds the app's storage path and server addresses. Images are cached in a folder under external
 * storage that is created on demand. Page and full URLs are prefixed with the root from
 * getServerUrl.
 */
package com.eldalia.p2p;

import android.os.Environment;

import java.io.File;

/**
 * 应用程序配置信息
 */
public class AppConfig {
	
	// 根目录
	public static final String rootDir = Environment.getExternalStorageDirectory() + 
			"/Lendwell";
	
	/**
	 * 图片缓存目录，不存在时创建
	 */
	public static String getImageDir() {
		String imageDir = rootDir + "/image/";
		File file = new File(imageDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return imageDir;
	}
	
	// 服务器根地址，可由系统属性 p2p.server 改指（如本机的替身服务器）
	public static String getServerUrl() {
		// When the p2p.server system property is set, it replaces the default root. getPageUrl and
		// getFullUrl read it again on every call.
		return System.getProperty("p2p.server", "https://www.lendwell.example");
	}

	/**
	 * @return APP的HTTP资源URL地址
	 */
	public static String getPageUrl(String pageName) {
		// For pageName "help", this returns the server root followed by "/app/help.htm".
		return getServerUrl() + "/app/" + pageName + ".htm";
	}
	
	// 拼接服务器根地址
	public static String getFullUrl(String url){
		return getServerUrl() + url;
	}

}
