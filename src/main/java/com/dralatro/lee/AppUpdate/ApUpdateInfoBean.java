package com.dralatro.lee.AppUpdate;

/**
 * The update server's answer: the newer version and where its APK is.
 */
public class ApUpdateInfoBean {
	private String appName;
	private String title;
	private String versionName;
	private String content;
	private String file;
	private String md5;
	/** 1: the update is forced. */
	private int isForce;

	public String getAppName() {
		return appName;
	}

	public String getTitle() {
		return title;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getContent() {
		return content;
	}

	public String getFile() {
		return file;
	}

	public String getMd5() {
		return md5;
	}

	public int getIsForce() {
		return isForce;
	}
}
