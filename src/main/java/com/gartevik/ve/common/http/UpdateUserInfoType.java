/*
 * Lists the kinds of user profile update as enum constants.
 */
package com.gartevik.ve.common.http;

public enum UpdateUserInfoType {
	updatelastname,
	updatefirstname,
	updatedisplayname,
	updategender,
	updatelang,
	updatenationality,
	updatemajor,
	updateloginid,
	updateemail,
	updatephoto,
	firstlanguage
}
