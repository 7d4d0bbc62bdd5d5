package com.gartevik.ve.common.po;

import java.io.Serializable;

/**
 * Holder for the user's own languages (reply of /user/getMylang), kept by GlobalConstant and
 * cleared on logout.
 */
public class MyLanguage implements Serializable {

	private static final long serialVersionUID = 1L;
}
