package com.gartevik.ve.common.po;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * One "config" or "client" object of the /welcome/loadconfig reply, parsed by fastjson in
 * ConfigBaseNew: the version the server holds and its raw "list", which ConfigBaseNew parses further
 * into ConfigInfo or ClientInfo.
 */
public class BaseListInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Version of this part on the server; the config version is sent back as version_config and
	 * the client version is the newest APK version code, as a String.
	 */
	private String version;
	private JSONObject list;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public JSONObject getList() {
		return list;
	}

	public void setList(JSONObject list) {
		this.list = list;
	}
}
