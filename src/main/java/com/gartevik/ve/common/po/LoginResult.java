/*
 * Serializable bean for the data part of a login response: the logged-in user, a coupon flag kept
 * as a String, server addresses left as a raw fastjson JSONObject, and a LoginAction.
 */
package com.gartevik.ve.common.po;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 类描述：登录接口返回的Data数据
 * 
 * 
 */
public class LoginResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Static accessor that only returns the fixed serialVersionUID.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	private User user;
	private String is_coupon;
	private JSONObject server_ip;
	private LoginAction action;

	public String getIs_coupon() {
		return is_coupon;
	}

	public void setIs_coupon(String is_coupon) {
		this.is_coupon = is_coupon;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public JSONObject getServer_ip() {
		return server_ip;
	}

	public void setServer_ip(JSONObject server_ip) {
		this.server_ip = server_ip;
	}

	public LoginAction getAction() {
		return action;
	}

	public void setAction(LoginAction action) {
		this.action = action;
	}

}
