/*
 * Builds the client's server API requests. Each static method starts a VEHttpRequest with
 * initPostRequest for one server path, attaches form fields with addPostValue and files with
 * addUploadFile, then returns it as an HttpRequest without calling anything further on it. The
 * class has no fields, so calls share no state and can be made in any order; any sequence, such as
 * the forgetpwd1, forgetpwd2 and forgetpwd3 steps, is up to the caller. Most methods copy their
 * arguments straight into fields. modifyUserInfo and editContact choose field names from an enum,
 * supplemtUserInfo copies a whole map, and syncContacts Base64-encodes its input first.
 */
package com.gartevik.ve.common.http;

import android.util.Base64;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.util.DeviceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static factory methods and no fields, so an instance carries nothing; callers use the
 * methods through the class name.
 */
public class HttpManager {

    /**
     * Sends the two version strings under configUpTime and isReloadConfig, in that order. The
     * field names do not match the parameter names, so callers must keep the argument order rather
     * than go by names.
     */
    public static HttpRequest syncConfig(String c_config_version,
	    String c_normal_version, HttpRequest.HttpEventListener lis) {
	VEHttpRequest httpReq = VEHttpRequest
		.initPostRequest("/welcome/loadconfiginfo");
	httpReq.addPostValue("configUpTime", c_config_version);
	httpReq.addPostValue("isReloadConfig", c_normal_version);
	return httpReq;
    }

    /**
     * Targets /welcome/loadconfig rather than syncConfig's path. versionconfig is sent as
     * version_config and versionclient as version_client.
     */
    public static HttpRequest syncConfigNew(String versionconfig,
	    String versionclient) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/loadconfig");
	request.addPostValue("version_config", versionconfig);
	request.addPostValue("version_client", versionclient);
	return request;
    }

    /**
     * 请求服务端服务器列表
     */
    public static HttpRequest requstServerList() {
	// Has no parameters, so the request carries nothing beyond what VEHttpRequest adds for the
	// path.
	VEHttpRequest request = VEHttpRequest.initPostRequest("/welcome/server");
	return request;
    }

    /**
     * 客户端安装或者升级接口
     */
    public static HttpRequest installOrUpdate(String version) {
	// The version string is the only field. The same call serves both a fresh install and an
	// upgrade.
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/install");
	request.addPostValue("version", version);
	return request;
    }

    /**
     * login
     */

    public static HttpRequest login(String name, String password) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/login");
	request.addPostValue("login_id", name);
	request.addPostValue("password", password);
	return request;
    }

    public static HttpRequest login(String mobile_country, String mobile_num,
	    String password) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/login");
	request.addPostValue("mobile_country", mobile_country);
	request.addPostValue("mobile_num", mobile_num);
	request.addPostValue("password", password);
	// The int 3 is passed as is, so addPostValue must accept an int as well as a String;
	// getContactList and partnerFeedBack rely on this too.
	request.addPostValue("login_type", 3);
	return request;
    }

    /**
     * logout
     */
    public static HttpRequest logout() {
	// Carries no fields. Which user is logged out is left to whatever VEHttpRequest attaches to
	// every request.
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/logout");
	return request;
    }

    /**
     * 注册获取验证码
     */
    public static HttpRequest sendsms(String mobile, String country) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/sendsms");
	// The first argument is posted as mobile_country and the second as mobile_num. Callers must
	// pass the country code first, whatever the parameter names say.
	request.addPostValue("mobile_country", mobile);
	request.addPostValue("mobile_num", country);
	return request;
    }

    /**
     * 忘记密码获取验证码
     */
    public static HttpRequest sendsms(String nickName, String mobile,
	    String country) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/sendsms");
	// Same path and phone fields as the two-argument sendsms, plus nickName sent under email. The
	// extra field is the only difference between the two overloads.
	request.addPostValue("email", nickName);
	request.addPostValue("mobile_country", mobile);
	request.addPostValue("mobile_num", country);
	return request;
    }

    public static HttpRequest checkRegSms(String mobile, String country,
	    String code) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/checkRegSms");
	// As in sendsms, the first argument goes to mobile_country and the second to mobile_num; the
	// code goes to verify_code.
	request.addPostValue("mobile_country", mobile);
	request.addPostValue("mobile_num", country);
	request.addPostValue("verify_code", code);
	return request;
    }

    public static HttpRequest register(String country, String mobile,
	    String code, String verify, String nickName, String photoPath,
	    String platform, String resolution, String colors) {
	// Mixes eight form fields with one file part. code is posted as password and verify as
	// verify_code, so the argument order matters more than the names.
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/register");
	request.addPostValue("mobile_country", country);
	request.addPostValue("mobile_num", mobile);
	request.addPostValue("password", code);
	request.addPostValue("verify_code", verify);
	request.addPostValue("email", nickName);
	request.addPostValue("system", platform);
	request.addPostValue("resolutions", resolution);
	request.addPostValue("colors", colors);
	// The photo is added by path under the part name photo, after all text fields.
	request.addUploadFile("photo", photoPath);

	return request;
    }

    public static HttpRequest register(String mobile_country,
	    String mobile_num, String password_1, String verify_code) {
	// Uses /welcome/regNew with only four fields, with no photo and no device fields, unlike the
	// nine-argument register.
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/regNew");
	request.addPostValue("mobile_country", mobile_country);
	request.addPostValue("mobile_num", mobile_num);
	request.addPostValue("password_1", password_1);
	request.addPostValue("password_2", verify_code);
	return request;
    }

    /**
     * @param email
     *            发送电子邮件
     */
    public static HttpRequest sendVerificationCodeByEmail(String email) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/forgetpwd1");
	request.addPostValue("email", email);
	// type "1" marks the email route of the forgotten-password steps. The mobile methods post "2"
	// to the same forgetpwd1 and forgetpwd2 paths.
	request.addPostValue("type", "1");
	return request;
    }

    public static HttpRequest fetchPasswordByEmail(String email, String vcode,
	    HttpRequest.HttpEventListener isCustomerSiteReg) {

	// Second email step. It resends the email with the vcode the user received and keeps type "1"
	// so it matches the first step.
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/forgetpwd2");
	request.addPostValue("email", email);
	request.addPostValue("vcode", vcode);
	request.addPostValue("type", "1");
	return request;
    }

    /**
     * 发送短信
     */
    public static HttpRequest sendVerificationCodeByMobile(
	    String mobile_country, String mobile_num) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/forgetpwd1");
	// Mobile form of the first forgotten-password step. It sends the phone pair and type "2" to
	// the same path as the email form.
	request.addPostValue("mobile_country", mobile_country);
	request.addPostValue("mobile_num", mobile_num);
	request.addPostValue("type", "2");
	return request;
    }

    /***
     * 短信获取验证码
     */
    public static HttpRequest fetchPasswordByMobile(String ve_sys_id,
	    String vcode) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/forgetpwd2");
	// Mobile second step. Unlike the email step, it names the account by ve_sys_id instead of
	// repeating the phone fields, and sends type "2".
	request.addPostValue("ve_sys_id", ve_sys_id);
	request.addPostValue("vcode", vcode);
	request.addPostValue("type", "2");
	return request;
    }

    /**
     * 设置新密码
     */
    public static HttpRequest setNewPassword(String newPassword,
	    String confirmPassword) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/forgetpwd3");
	// Third step. It posts only the two password strings, with no account or code field, and no
	// check here that they match.
	request.addPostValue("password_1", newPassword);
	request.addPostValue("password_2", confirmPassword);
	return request;
    }

    /** 修改密码 */
    public static HttpRequest resetPassword(String oldPassword,
	    String newPassword, String confirmPassword) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/changepwd");
	// Logged-in password change under /user. The old password goes in password and the two new
	// values in password_1 and password_2, the same names the register and forgetpwd3 requests
	// use.
	request.addPostValue("password", oldPassword);
	request.addPostValue("password_1", newPassword);
	request.addPostValue("password_2", confirmPassword);
	return request;
    }

    public static HttpRequest searchUser(String name) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/searchuser");
	// The search text is posted unchanged under search_name.
	request.addPostValue("search_name", name);
	return request;
    }

    public static HttpRequest getUserInfo() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/getuserinfo");
	return request;
    }

    /**
     * Edits one profile attribute per request, with the field name chosen by type.
     */
    public static HttpRequest modifyUserInfo(String userInfo,
	    UpdateUserInfoType type) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/edituserinfo");
	// At most one branch runs, so at most one edit_ field is added. A type matched by no branch,
	// null included, leaves only the path. Example: updategender with "1" posts edit_gender=1, and
	// updateemail with the same value posts edit_email=1 instead.
	if (type == UpdateUserInfoType.updatelastname) {
	    request.addPostValue("edit_last_name", userInfo);
	} else if (type == UpdateUserInfoType.updatefirstname) {
	    request.addPostValue("edit_first_name", userInfo);
	} else if (type == UpdateUserInfoType.updatedisplayname) {
	    request.addPostValue("edit_display_name", userInfo);
	} else if (type == UpdateUserInfoType.updategender) {
	    request.addPostValue("edit_gender", userInfo);
	} else if (type == UpdateUserInfoType.updatelang) {
	    request.addPostValue("edit_native_language", userInfo);
	} else if (type == UpdateUserInfoType.updatenationality) {
	    request.addPostValue("edit_country", userInfo);
	} else if (type == UpdateUserInfoType.updatemajor) {
	    request.addPostValue("edit_major", userInfo);
	} else if (type == UpdateUserInfoType.updateloginid) {
	    request.addPostValue("edit_ve_login_id", userInfo);
	} else if (type == UpdateUserInfoType.updateemail) {
	    request.addPostValue("edit_email", userInfo);
	} else if (type == UpdateUserInfoType.firstlanguage) {
	    request.addPostValue("edit_first_language", userInfo);
	}
	return request;
    }

    public static HttpRequest modifyUserMoble(String mobileCountry,
	    String mobileNum) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/edituserinfo");
	// Country code and number go out together in one edituserinfo request, so both are changed in
	// a single call.
	request.addPostValue("edit_mobile_country", mobileCountry);
	request.addPostValue("edit_mobile_num", mobileNum);

	return request;
    }

    public static HttpRequest modifyUserName(String firstname, String lastName) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/edituserinfo");
	// Both name fields go in one request. modifyUserInfo would need two separate calls to change
	// both.
	request.addPostValue("edit_first_name", firstname);
	request.addPostValue("edit_last_name", lastName);
	return request;
    }

    public static HttpRequest modifyUserPhoto(String picture) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/edituserinfo");
	Map<String, String> map = new HashMap<String, String>();
	File file = new File(picture);
	if (!file.exists() || file.length() <= 0) {
	    try {
		throw new FileNotFoundException();

	    } catch (FileNotFoundException e) {
		e.printStackTrace();
	    }
	}
	// The photo part is the only content added to this edituserinfo request.
	request.addUploadFile("photo", picture);
	return request;
    }

    public static HttpRequest getContactList(int addressbook_version) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/addressbook/getcontactlist");
	// The address-book version is posted as an int under version.
	request.addPostValue("version", addressbook_version);
	return request;
    }

    public static HttpRequest saveContact(String ve_sys_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/addressbook/addcontact");
	// Adds a contact by account id. addPhoneContact posts other fields to the same addcontact
	// path.
	request.addPostValue("ve_sys_id", ve_sys_id);
	return request;
    }

    public static HttpRequest getContactDetail(String contactid) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/addressbook/getcontactinfo");
	// contactid is posted under add_book_id, the key that deleteContact and editContact also use.
	request.addPostValue("add_book_id", contactid);
	return request;
    }

    public static HttpRequest deleteContact(String add_book_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/addressbook/delcontact");
	request.addPostValue("add_book_id", add_book_id);
	return request;
    }

    public static HttpRequest editContact(String contactid,
	    UpdateContactType type, String value1, String value2, String value3) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/addressbook/editcontact");
	// add_book_id is added before any branch, so every edit names the contact even when type
	// matches no branch.
	request.addPostValue("add_book_id", contactid);

	// updatedisplayname uses only value1. modifyphone uses all three, with value1 as the telephone
	// id. addphone uses value2 and value3 and ignores value1. Example: addphone with values x,
	// "86", "12345" posts edit_telephone_country=86 and edit_telephone_num=12345.
	if (type == UpdateContactType.updatedisplayname) {
	    request.addPostValue("edit_display_name", value1);
	} else if (type == UpdateContactType.modifyphone) {
	    request.addPostValue("edit_telephone_id", value1);
	    request.addPostValue("edit_telephone_country", value2);
	    request.addPostValue("edit_telephone_num", value3);
	} else if (type == UpdateContactType.addphone) {
	    request.addPostValue("edit_telephone_country", value2);
	    request.addPostValue("edit_telephone_num", value3);
	}
	return request;
    }

    public static HttpRequest editContact(String add_book_id,
	    String edit_remark_name) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/addressbook/editcontact");
	request.addPostValue("add_book_id", add_book_id);
	// Sets only the remark name on the same editcontact path the enum-driven overload uses.
	request.addPostValue("edit_remark_name", edit_remark_name);
	return request;
    }

    public static HttpRequest delContactPhoneNum(String telephone_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/addressbook/delcontactnum");
	// The phone entry is named by telephone_id alone, with no add_book_id.
	request.addPostValue("telephone_id", telephone_id);
	return request;
    }

    public static HttpRequest addContactPhoneNum(String add_book_id,
	    String telephone_country, String telephone_num) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/addressbook/addcontactnum");
	// Adds a number to an existing contact. editContact with addphone sends the same data as
	// edit_-prefixed fields to editcontact instead.
	request.addPostValue("add_book_id", add_book_id);
	request.addPostValue("telephone_country", telephone_country);
	request.addPostValue("telephone_num", telephone_num);
	return request;
    }

    public static HttpRequest getTranslatorList(String language_1,
	    String language_2, String isForeinTranslator) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/partner/getpartnerlist");
	request.addPostValue("language_1", language_1);
	request.addPostValue("language_2", language_2);
	// The third argument is posted under intern, unchanged.
	request.addPostValue("intern", isForeinTranslator);
	return request;
    }

    public static HttpRequest getTranslatorInfo(String partner_sys_id,
	    String language_1, String language_2) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/partner/getpartnerinfo");
	// Both language fields go with the partner id, so the details returned depend on the language
	// pair.
	request.addPostValue("partner_sys_id", partner_sys_id);
	request.addPostValue("language_1", language_1);
	request.addPostValue("language_2", language_2);
	return request;
    }

    public static HttpRequest getTranslatorBlackList() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/getblacklist");
	// Translator block lists live under /user. Contact block lists use the /addressbook paths
	// further down.
	return request;
    }

    public static HttpRequest getTranslatorBlackInfo(String partner_sys_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/getblackinfo");
	request.addPostValue("partner_sys_id", partner_sys_id);
	return request;
    }

    public static HttpRequest getCallHistoryList(String dialInfo, String type) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/cdr/getcdrlist");
	// dialInfo is posted under id and type under type.
	request.addPostValue("id", dialInfo);
	request.addPostValue("type", type);
	return request;
    }

    public static HttpRequest getCallHistoryDetail(String meet_cdr_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/cdr/getcdrinfo");
	request.addPostValue("meet_cdr_id", meet_cdr_id);
	return request;
    }

    public static HttpRequest deleteRecent(String meet_cdr_id) {
	// A call record is deleted by the same meet_cdr_id that getCallHistoryDetail uses.
	VEHttpRequest request = VEHttpRequest.initPostRequest("/cdr/delcdr");
	request.addPostValue("meet_cdr_id", meet_cdr_id);
	return request;
    }

    public static HttpRequest addPhoneContact(String contact_name,
	    String contact_mobile_num, String contact_country,
	    String contact_source_lang, String contact_target_lang,
	    HttpRequest.HttpEventListener listener) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/addressbook/addcontact");
	// Shares the addcontact path with saveContact but sends the contact's name, phone and language
	// pair instead of a ve_sys_id.
	request.addPostValue("contact_name", contact_name);
	request.addPostValue("contact_phone", contact_mobile_num);
	request.addPostValue("contact_phone_country", contact_country);
	request.addPostValue("contact_source_lang", contact_source_lang);
	request.addPostValue("contact_target_lang", contact_target_lang);
	return request;
    }

    public static HttpRequest userinfoVerify(String ve_sys_id, String vcode) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/userinfoverify");
	request.addPostValue("ve_sys_id", ve_sys_id);
	request.addPostValue("vcode", vcode);
	// Always sends type "2", matching the mobile route of the forgotten-password steps.
	request.addPostValue("type", "2");
	return request;
    }

    public static HttpRequest addContactsToBlackList(String ve_sys_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/addressbook/addblacklist");
	// Blocks a contact by ve_sys_id through the /addressbook block list. Translators are blocked
	// by partner_sys_id through /user.
	request.addPostValue("ve_sys_id", ve_sys_id);
	return request;
    }

    public static HttpRequest delContactsFromBlackList(String ve_sys_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/addressbook/delblacklist");
	request.addPostValue("ve_sys_id", ve_sys_id);
	return request;
    }

    public static HttpRequest addTranslatorToBlocklist(String partner_sys_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/addblacklist");
	request.addPostValue("partner_sys_id", partner_sys_id);
	return request;
    }

    public static HttpRequest delTranslatorFromBlocklist(String partner_sys_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/delblacklist");
	request.addPostValue("partner_sys_id", partner_sys_id);
	return request;
    }

    public static HttpRequest addContactsWithPhoneNum(String remark_name,
	    String telephone_country, String telephone_num) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/addressbook/addcontactbytelephone");
	// Adds a contact by phone number plus a remark name on its own path, with no account id
	// needed.
	request.addPostValue("remark_name", remark_name);
	request.addPostValue("telephone_country", telephone_country);
	request.addPostValue("telephone_num", telephone_num);
	return request;
    }

    public static HttpRequest syncContacts(String phoneNumList) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/addressbook/syncphone");
	try {
	    // Encodes phoneNumList to UTF-8 bytes, then Base64 with Base64.DEFAULT, which wraps lines
	    // every 76 characters and adds a trailing newline. Example: "123" gives "MTIz" plus a
	    // newline. A null phoneNumList throws NullPointerException from getBytes.
	    String telephone = Base64.encodeToString(
		    phoneNumList.getBytes("UTF-8"), Base64.DEFAULT);
	    request.addPostValue("syncphone", telephone);
	} catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	}

	return request;
    }

    public static HttpRequest onlineList() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/addressbook/onlinelist");
	return request;
    }

    public static HttpRequest statInvite(String veId, String channel,
	    String phones) {
	VEHttpRequest request = VEHttpRequest.initPostRequest("/stat/invite");
	// The arguments are added in a different order from the parameters: phones is posted as mobile
	// and channel last.
	request.addPostValue("ve_sys_id", veId);
	request.addPostValue("mobile", phones);
	request.addPostValue("channel", channel);
	return request;
    }

    public static HttpRequest requestOrderNum(String clientType, String itemId) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/order/create");
	// clientType goes under type and itemId under item_code. The order returned by the server is
	// then checked with verifyPayment.
	request.addPostValue("type", clientType);
	request.addPostValue("item_code", itemId);
	return request;
    }

    public static HttpRequest verifyPayment(String clientType,
	    String paymentID) {
	VEHttpRequest request = VEHttpRequest.initPostRequest("/order/check");
	// Sends the same type as requestOrderNum together with the payment id to confirm the purchase.
	request.addPostValue("type", clientType);
	request.addPostValue("payment_id", paymentID);
	return request;
    }

    public static HttpRequest productList() {
	VEHttpRequest request = VEHttpRequest.initPostRequest("/order/price");
	return request;
    }

    public static HttpRequest getBalance() {
	VEHttpRequest request = VEHttpRequest.initPostRequest("/user/getbalance");
	return request;
    }

    public static HttpRequest getBalanceAndDuration(String call_mode,
	    String country, String service_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/getbalancebycall");
	// The three call parameters go out together so the balance can be worked out for that call.
	request.addPostValue("call_mode", call_mode);
	request.addPostValue("country", country);
	request.addPostValue("service_id", service_id);
	return request;
    }

    public static HttpRequest thirdPartyLogin(String accessToken) {
	// Reads the system version and display size from the DeviceInfo instance, so those fields
	// reflect the current device.
	DeviceInfo info = DeviceInfo.getInstance(null);
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/threelogin");
	// The provider is fixed to facebook and colors is always posted empty. The two-argument
	// overload takes the provider as a parameter instead.
	request.addPostValue("three_type", "facebook");
	request.addPostValue("code", accessToken);
	request.addPostValue("system", info.getSystemVersion());
	request.addPostValue("resolutions", info.getDisplaySize());
	request.addPostValue("colors", "");
	return request;
    }

    public static HttpRequest translateLang() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/translatelang");
	return request;
    }

    public static HttpRequest countryList() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/countrylist");
	return request;
    }

    public static HttpRequest langList() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/langlist");
	return request;
    }

    public static HttpRequest localPartnerList(String country, String language) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/partner/locallist");
	// Country and language together filter the local partner list.
	request.addPostValue("country", country);
	request.addPostValue("language", language);
	return request;
    }

    public static HttpRequest localPartnerInfo(String partner_sys_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/partner/localinfo");
	request.addPostValue("partner_sys_id", partner_sys_id);
	return request;
    }

    public static HttpRequest evaluatePartner(String star, String quality,
	    String meet_cdr_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/evaluation");
	// quality is posted as net_star. evaluateTranslator uses the same path with call_order_id and
	// amount instead of these fields.
	request.addPostValue("star", star);
	request.addPostValue("net_star", quality);
	request.addPostValue("meet_cdr_id", meet_cdr_id);
	return request;
    }

    public static HttpRequest inputCoupon(String coupon, String type) {
	VEHttpRequest request = VEHttpRequest.initPostRequest("/user/coupon");
	// The coupon text goes under code and the caller's type under type.
	request.addPostValue("code", coupon);
	request.addPostValue("type", type);
	return request;
    }

    public static HttpRequest getCouponlist() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/getcouponlist");
	return request;
    }

    public static HttpRequest uploadPartnerPhoto(String photo) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/uploadpartnerphoto");
	// The photo is attached by path as the only part of the request.
	request.addUploadFile("photo", photo);
	return request;
    }

    public static HttpRequest delPartnerPhoto(String photo_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/deluploadpartnerphoto");
	request.addPostValue("photo_id", photo_id);
	return request;
    }

    public static HttpRequest getPartnerPhoto() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/getuploadpartnerphoto");
	return request;
    }

    public static HttpRequest delTempPhoto(String path) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/deluploadpartnerphoto");
	// Same path and field as delPartnerPhoto, with the path argument posted as photo_id.
	request.addPostValue("photo_id", path);
	return request;
    }

    public static HttpRequest tempPhotoList() {
	// Same path as getPartnerPhoto, so both return the same list.
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/getuploadpartnerphoto");
	return request;
    }

    public static HttpRequest getEvaluationinfo(String meet_cdr_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/cdr/evaluationinfo");
	request.addPostValue("meet_cdr_id", meet_cdr_id);
	return request;
    }

    public static HttpRequest getSourceLang(String language) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/getSourceLanguage");
	return request;
    }

    public static HttpRequest getTargetLang(String language) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/getTargetLanguage");
	// Only the target language call adds a language field.
	request.addPostValue("language", language);
	return request;
    }

    public static HttpRequest getAllLang() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome//getAllLanguage");
	return request;
    }

    public static HttpRequest getPsdnList() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/getPstn");
	return request;
    }

    public static HttpRequest searchTranslator(String partner_login_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/partner/search");
	request.addPostValue("partner_login_id", partner_login_id);
	return request;
    }

    public static HttpRequest addCollectTranslator(String partner_sys_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/addcollect");
	request.addPostValue("partner_sys_id", partner_sys_id);
	return request;
    }

    public static HttpRequest deleteCollectTranslator(String partner_sys_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/delcollect");
	request.addPostValue("partner_sys_id", partner_sys_id);
	return request;
    }

    public static HttpRequest getCollectTranslatorList() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/getcollect");
	return request;
    }

    public static HttpRequest getMyLanguage() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/getMylang");
	return request;
    }

    public static HttpRequest updateMyLanguage(String type, String language) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/updateMylang");
	// type and language are posted together, so one call updates one language slot.
	request.addPostValue("type", type);
	request.addPostValue("language", language);
	return request;
    }

    public static HttpRequest getSystemNotification() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/noticelist");
	return request;
    }

    public static HttpRequest getSystemNotificationDetail(String id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/noticeinfo");
	request.addPostValue("id", id);
	return request;
    }

    public static HttpRequest getTranslatorCommission() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/getpartnerbalance");
	return request;
    }

    public static HttpRequest getTranslatorCommissionHistory(int year) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/partnerservlist");
	request.addPostValue("page", year);
	return request;
    }

    public static HttpRequest turnToAccount(String amount) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/turntoaccount");
	// The amount is posted as a string, unchanged.
	request.addPostValue("amount", amount);
	return request;
    }

    public static HttpRequest turnToCard(String type, String amount) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/turntocard");
	// The type argument is posted as receipt_id, the key delTurnAccount also uses.
	request.addPostValue("receipt_id", type);
	request.addPostValue("amount", amount);
	return request;
    }

    public static HttpRequest getBindCardList() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/bindcardlist");
	return request;
    }

    public static HttpRequest BindPaypalAccount(String paypal_email) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/bindcardpaypal");
	// The PayPal address is posted under email.
	request.addPostValue("email", paypal_email);

	return request;
    }

    public static HttpRequest delTurnAccount(String receipt_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/delbindcard");
	request.addPostValue("receipt_id", receipt_id);
	return request;
    }

    public static HttpRequest sendAccountVerifyEmail(String type) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/bindcardemail");
	// As in turnToCard, the argument goes under receipt_id.
	request.addPostValue("receipt_id", type);
	return request;
    }

    public static HttpRequest thirdPartyLogin(String AccessToken, String type) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/welcome/threelogin");
	// Unlike the Facebook overload, this posts the provider under type, not three_type, and sends
	// no device fields.
	request.addPostValue("code", AccessToken);
	request.addPostValue("type", type);
	return request;
    }

    public static HttpRequest memberExpenseDetail(String call_order_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/meetrecordcostinfo");
	request.addPostValue("call_order_id", call_order_id);
	return request;
    }

    public static HttpRequest memberPromotionCode() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/getpromotioncode");
	return request;
    }

    public static HttpRequest evaluateTranslator(String call_order_id,
	    String star, String amount) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/evaluation");
	// Shares /user/evaluation with evaluatePartner but names the call by call_order_id and adds
	// amount.
	request.addPostValue("call_order_id", call_order_id);
	request.addPostValue("star", star);
	request.addPostValue("amount", amount);
	return request;
    }

    public static HttpRequest getPartnerInfo() {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/getpartnerinfo");
	return request;
    }

    public static HttpRequest partnerFeedBack(String order_id, int reason,
	    String content) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/partnerfeedback");
	request.addPostValue("call_order_id", order_id);
	// reason is sent as an int, code given by the caller; content is free text.
	request.addPostValue("reason", reason);
	request.addPostValue("content", content);
	return request;
    }

    public static HttpRequest getOtherPartnerInfo(String ve_sys_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/getotherpartnerinfo");
	request.addPostValue("ve_sys_id", ve_sys_id);
	return request;
    }

    public static HttpRequest supplemtUserInfo(Map<String, String> params) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/edituserinfo");
	// Copies every map entry into the request. The key photo alone is treated as a file path and
	// uploaded; the other keys become fields under their own names. Example: edit_gender to 1 plus
	// photo to a.jpg posts edit_gender=1 and attaches a.jpg. Null params throws
	// NullPointerException.
	Set<String> keys = params.keySet();

	for (String key : keys) {
	    if (key.equals("photo")) {
		request.addUploadFile(key, params.get(key));
	    } else {
		request.addPostValue(key, params.get(key));
	    }
	}
	return request;
    }

    public static HttpRequest giveEncourageGold(String call_order_id,
	    String amount) {
	// Adds a reward amount to a finished call named by call_order_id.
	VEHttpRequest request = VEHttpRequest.initPostRequest("/user/reward");
	request.addPostValue("call_order_id", call_order_id);
	request.addPostValue("amount", amount);
	return request;
    }

    public static HttpRequest createPayrder(String iteam_code,
	    String payment_type, String reward_amount, String call_order_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/createorder");
	// iteam_code is posted as item_code. All four values go in one request, so a reward can be
	// paid as part of an order.
	request.addPostValue("item_code", iteam_code);
	request.addPostValue("payment_type", payment_type);
	request.addPostValue("reward_amount", reward_amount);
	request.addPostValue("call_order_id", call_order_id);
	return request;
    }

    public static HttpRequest queryorder(String orderno, String payment_id) {
	VEHttpRequest request = VEHttpRequest
		.initPostRequest("/user/queryorder");
	// Looks up an order by its number together with the payment id.
	request.addPostValue("orderno", orderno);
	request.addPostValue("payment_id", payment_id);
	return request;
    }

}
