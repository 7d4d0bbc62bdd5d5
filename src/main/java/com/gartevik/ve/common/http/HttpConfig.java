/*
 * Holds the server addresses the app connects to as static pairs, a production value and a test
 * value for each of the business host, domain, status, VoIP and IM hosts and the port. isDevMode
 * picks the member of each pair: when it is true, the setters write the test member and the
 * accessors read it. initIsDeveloper therefore has to run before either, or they can disagree. The
 * class also carries the shared cookie store that HttpMultipartPost attaches to its client.
 */
package com.gartevik.ve.common.http;

import com.gartevik.common.http.PersistentCookieStore;

public class HttpConfig {

	public static String DOMAIN = "api.service.example";
	public static String DOMAIN_TEST = "demo-api.service.example";
	/**
	 * The derived values are built once at class load, so a later change to DOMAIN leaves
	 * HTTP_DOMAIN, HTTP_HOST and STATUS_HOST as they were. setHttpHost sets the first two together
	 * with the domain, while STATUS_HOST changes only through setStatusHost.
	 */
	public static String HTTP_DOMAIN = "https://" + DOMAIN;
	public static String HTTP_DOMAIN_TEST = "http://" + DOMAIN_TEST;

	
	public static String HTTP_HOST = HTTP_DOMAIN;// 业务服务器地址
	public static String HTTP_HOST_TEST = HTTP_DOMAIN_TEST;
	public static String STATUS_HOST = DOMAIN + ":5030";// 状态服务器地址
	public static String VOIP_HOST = DOMAIN;// Voip服务器地址
	public static String IM_HOST = DOMAIN;// IM服务器地址
	public static String PORT = "9500";
	public static String STATUS_HOST_TEST = DOMAIN_TEST + ":5030";// 状态服务器地址
	public static String VOIP_HOST_TEST = DOMAIN_TEST;// Voip服务器地址
	public static String IM_HOST_TEST = DOMAIN_TEST;// IM服务器地址
	public static String PORT_TEST = "9500";
	public static String API_VERSION = "1.0";

	public static boolean isDevMode = false;
	public static boolean isShowLog = false;

	private static PersistentCookieStore cookieStore = null;

	public static PersistentCookieStore getCookieStore() {
		return cookieStore;
	}

	public static void setCookieStore(PersistentCookieStore cookieStore) {
		HttpConfig.cookieStore = cookieStore;
	}
	
	public static void initIsDeveloper(boolean isDeveloper, boolean isShowLog, String apiVersion){
		HttpConfig.isDevMode = isDeveloper;
		HttpConfig.isShowLog = isShowLog;
		HttpConfig.API_VERSION = apiVersion;
	}
	
	/**
	 * Points the business server at str, a base URL such as "http://127.0.0.1:8089": httpHost()
	 * and httpDomain() return it, domain() its host name.
	 */
	public static void setHttpHost(String str){
		if(isDevMode){
			HttpConfig.HTTP_HOST_TEST = str;
			HttpConfig.HTTP_DOMAIN_TEST = str;
			HttpConfig.DOMAIN_TEST = java.net.URI.create(str).getHost();
		}else{
			HttpConfig.HTTP_HOST = str;
			HttpConfig.HTTP_DOMAIN = str;
			HttpConfig.DOMAIN = java.net.URI.create(str).getHost();
		}
	}
	
	public static void setStatusHost(String str){
		if(isDevMode){
			HttpConfig.STATUS_HOST_TEST = str;
		}else{
			HttpConfig.STATUS_HOST = str;
		}
	}
	
	public static void setVoipHost(String str){
		if(isDevMode){
			HttpConfig.VOIP_HOST_TEST = str;
		}else{
			HttpConfig.VOIP_HOST = str;
		}
	}
	
	public static void setImHost(String str){
		if(isDevMode){
			HttpConfig.IM_HOST_TEST = str;
		}else{
			HttpConfig.IM_HOST = str;
		}
	}
	
	public static void setPORT(String str){
		if(isDevMode){
			HttpConfig.PORT_TEST = str;
		}else{
			HttpConfig.PORT = str;
		}
	}
	
	public static String httpHost(){
		return isDevMode?HttpConfig.HTTP_HOST_TEST:HttpConfig.HTTP_HOST;
	}
	
	public static String domain(){
		return isDevMode?HttpConfig.DOMAIN_TEST:HttpConfig.DOMAIN;
	}
	
	public static String httpDomain(){
		return isDevMode?HttpConfig.HTTP_DOMAIN_TEST:HttpConfig.HTTP_DOMAIN;
	}
	
	public static String voipHost(){
		return isDevMode?HttpConfig.VOIP_HOST_TEST:HttpConfig.VOIP_HOST;
	}
	
	public static String statusHost(){
		return isDevMode?HttpConfig.STATUS_HOST_TEST:HttpConfig.STATUS_HOST;
	}
	
	public static String imHost(){
		return isDevMode?HttpConfig.IM_HOST_TEST:HttpConfig.IM_HOST;
	}
	
	public static String port(){
		return isDevMode?HttpConfig.PORT_TEST:HttpConfig.PORT;
	}
}
