package com.gartevik.ve.common.po;

import java.io.Serializable;

/**
 * "action" of the login reply: how many profile steps remain after login. Both values are numbers
 * sent as Strings; LoginStep1Activity compares step with total.
 */
public class LoginAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String step;
	private String total;

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
