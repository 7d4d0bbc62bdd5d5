package com.gartevik.ve.common.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Byte helpers: lowercase hex and file digests.
 */
public class ByteUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(chars);
	}

	/**
	 * MD5 of the file's content as lowercase hex, or null when the file cannot be read.
	 */
	public static String getFileMd5Result(String path) {
		InputStream input = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			input = new FileInputStream(path);
			byte[] buffer = new byte[8 * 1024];
			int length;
			while ((length = input.read(buffer)) != -1) {
				md.update(buffer, 0, length);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
