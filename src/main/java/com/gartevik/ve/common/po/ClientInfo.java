/*
 * Serializable bean holding client upgrade data: a must-upgrade flag, download link, verify code
 * and version name. ConfigBaseNew.getClientDo fills it with fastjson from the client list JSON.
 */
package com.gartevik.ve.common.po;

import java.io.Serializable;

public class ClientInfo implements Serializable{

	private static final long serialVersionUID = 7374451168684197572L;
	
	/**
	 * Kept as an int rather than a boolean, so it holds whatever number the JSON carries.
	 */
	private int ismustupgrade;

	//下载地址
	private String downloadurl;
	//验证码  
	private String verifycode     ;
	//版本名称
	private String versionname;

	public int getIsmustupgrade() {
		return ismustupgrade;
	}

	public void setIsmustupgrade(int ismustupgrade) {
		this.ismustupgrade = ismustupgrade;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getVerifycode() {
		return verifycode;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}
	
	
}
