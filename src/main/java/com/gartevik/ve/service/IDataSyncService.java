/*
 * Binder contract through which bound clients trigger a payment check.
 */
package com.gartevik.ve.service;

public interface IDataSyncService {

	void checkPay();

}
