/*
 * Hashes a string's UTF-8 bytes with MD5 and spells the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.velmerio.guider.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具
 */
public class MD5Utils {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'a', 'b', 'c', 'd', 'e', 'f' };

	private MD5Utils() {
	}

	/**
	 * 字符串的MD5值
	 * 
	 * @param origin
	 *            原字符串（按UTF-8编码）
	 * @return 32位小写十六进制字符串
	 */
	public static String MD5Encode(String origin) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(origin.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking with 0x0f undoes sign extension: byte 0xA7 is -89, -89 >> 4 gives -6,
				// and & 0x0f turns that into 10, so 'a' is written, then '7' for the low half.
				sb.append(HEX_DIGITS[(b >> 4) & 0x0f]);
				sb.append(HEX_DIGITS[b & 0x0f]);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5 and UTF-8, so these checked exceptions are
			// wrapped as unchecked rather than passed on to callers.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
