/*
 * Holds the installed app's version and the latest published version's details, with no database
 * mapping. hasNewVersionUpdate compares only the two integer codes. The names, addresses,
 * forced-upgrade flag and verify code are carried along for callers to read.
 */
package com.gartevik.ve.common.po;

import java.io.Serializable;

public class VersionBean implements Serializable {

	private static final long serialVersionUID = -2875400217073760446L;

	private int currVersionCode;// 当前客户端版本号
	private String currVersionName;// 当前客户端版本名称
	private int apkVersionCode;// apk最新版本号
	private String apkVersionName;// apk版本名称
	private String apkVersionUrl;// apk地址
	private String apkVersionDescUrl;// 升级描述
	/**
	 * ismustupgrade is kept as a plain int, and nothing in this class interprets it.
	 */
	private int ismustupgrade;// 是否强制升级
	private String verifycode;// 校验

	public VersionBean() {
		super();
	}

	/**
	 * This constructor leaves currVersionCode at 0 and currVersionName null. Until
	 * setCurrVersionCode runs, hasNewVersionUpdate is therefore true for any apkVersionCode above
	 * 0.
	 */
	public VersionBean(int apkVersionCode, String apkVersionName,
			String apkVersionUrl, String apkVersionDescUrl, int ismustupgrade,
			String verifycode) {
		super();
		this.apkVersionCode = apkVersionCode;
		this.apkVersionName = apkVersionName;
		this.apkVersionUrl = apkVersionUrl;
		this.apkVersionDescUrl = apkVersionDescUrl;
		this.ismustupgrade = ismustupgrade;
		this.verifycode = verifycode;
	}

	public VersionBean(int currVersionCode, String currVersionName,
			int apkVersionCode, String apkVersionName, String apkVersionUrl,
			String apkVersionDescUrl, int ismustupgrade, String verifycode) {
		super();
		this.currVersionCode = currVersionCode;
		this.currVersionName = currVersionName;
		this.apkVersionCode = apkVersionCode;
		this.apkVersionName = apkVersionName;
		this.apkVersionUrl = apkVersionUrl;
		this.apkVersionDescUrl = apkVersionDescUrl;
		this.ismustupgrade = ismustupgrade;
		this.verifycode = verifycode;
	}

	/**
	 * 新版本是否需要升级
	 * 
	 * @return
	 */
	public boolean hasNewVersionUpdate() {
		// This is a strict comparison. With apkVersionCode 13 and currVersionCode 12 it returns
		// true, while 12 against 12, or 11 against 12, returns false.
		if (this.apkVersionCode > this.currVersionCode) {
			return true;
		}
		return false;
	}

	public int getCurrVersionCode() {
		return currVersionCode;
	}

	public void setCurrVersionCode(int currVersionCode) {
		this.currVersionCode = currVersionCode;
	}

	public String getCurrVersionName() {
		return currVersionName;
	}

	public void setCurrVersionName(String currVersionName) {
		this.currVersionName = currVersionName;
	}

	public int getApkVersionCode() {
		return apkVersionCode;
	}

	public void setApkVersionCode(int apkVersionCode) {
		this.apkVersionCode = apkVersionCode;
	}

	public String getApkVersionName() {
		return apkVersionName;
	}

	public void setApkVersionName(String apkVersionName) {
		this.apkVersionName = apkVersionName;
	}

	public String getApkVersionUrl() {
		return apkVersionUrl;
	}

	public void setApkVersionUrl(String apkVersionUrl) {
		this.apkVersionUrl = apkVersionUrl;
	}

	public String getApkVersionDescUrl() {
		return apkVersionDescUrl;
	}

	public void setApkVersionDescUrl(String apkVersionDescUrl) {
		this.apkVersionDescUrl = apkVersionDescUrl;
	}

	public int getIsmustupgrade() {
		return ismustupgrade;
	}

	public void setIsmustupgrade(int ismustupgrade) {
		this.ismustupgrade = ismustupgrade;
	}

	public String getVerifycode() {
		return verifycode;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

}
