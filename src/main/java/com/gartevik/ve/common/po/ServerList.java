/*
 * Serializable holder for four server settings, a register value plus status, call and im domains,
 * with plain accessors.
 */
package com.gartevik.ve.common.po;

import java.io.Serializable;

public class ServerList implements Serializable {

	private static final long serialVersionUID = -950536877837140619L;
	/**
	 * All four fields start null and are stored as given; no method checks or normalizes them.
	 */
	private String register;
	private String domain_status;
	private String domain_call;
	private String domain_im;

	public String getRegister() {
		return register;
	}

	public void setRegister(String register) {
		this.register = register;
	}

	public String getDomain_status() {
		return domain_status;
	}

	public void setDomain_status(String domain_status) {
		this.domain_status = domain_status;
	}

	public String getDomain_call() {
		return domain_call;
	}

	public void setDomain_call(String domain_call) {
		this.domain_call = domain_call;
	}

	public String getDomain_im() {
		return domain_im;
	}

	public void setDomain_im(String domain_im) {
		this.domain_im = domain_im;
	}

}
