/*
 * Contract with one method that implementers use to set up their notification.
 */
package com.gartevik.ve.service;

public interface IService {
	/**
	 * 初始化Notification
	 */
	public void initnotification();
}
