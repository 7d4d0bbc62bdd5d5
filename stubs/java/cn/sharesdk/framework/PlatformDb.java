/*
 * Stand-in for ShareSDK's PlatformDb, the stored account of a platform. Nothing is ever
 * authorised here, so it holds no token.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	public String getToken() {
		return null;
	}
}
