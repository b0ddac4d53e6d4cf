/*
 * Plain bean that AppUtils.loadCertificationInfo fills from the versionInfo reply's data object: a
 * version name, a download URL and a force-update flag.
 */
package com.eldalia.p2p.model;

/**
 * 版本更新信息 (versionInfo)
 */
public class CertificationInfo {

	private String version;
	private String downloadUrl;
	private boolean forceUpdate;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
}
