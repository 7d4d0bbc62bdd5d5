package com.gartevik.ve.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of text as lowercase hex, as the request signatures and cache file names use them.
 */
public class MD5Util {

	public static String sha1(String text) throws NoSuchAlgorithmException {
		return digest("SHA-1", text);
	}

	/**
	 * Returns null only if MD5 is unavailable.
	 */
	public static String getMD5(String text) {
		try {
			return digest("MD5", text);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String digest(String algorithm, String text) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(algorithm);
		try {
			return ByteUtil.toHex(md.digest(text.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
