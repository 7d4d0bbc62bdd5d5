package com.gartevik.ve.common.http;

import java.io.Serializable;

/**
 * The error a server reply carried: its error_code and error_msg.
 */
public class HTTPError implements Serializable {

	private static final long serialVersionUID = 1L;

	private String error_code;
	private String error_msg;

	public HTTPError(Response response) {
		this.error_code = response.getError_code();
		this.error_msg = response.getError_msg();
	}

	public String getError_code() {
		return error_code;
	}

	public String getError_msg() {
		return error_msg;
	}
}
