/*
 * Computes the MD5 digest of a string's UTF-8 bytes as lowercase hex; hash and encrypt are aliases
 * for md5.
 */
package com.valleren.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为32位小写十六进制字串
 */
public class HashUtils {

	public static String md5(String text) {
		if (text == null) {
			// Null hashes the same as the empty string.
			text = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Masking with 0xff maps the signed byte onto 0..255, so "%02x" prints exactly two
				// digits and 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String hash(String text) {
		return md5(text);
	}

	// 密码提交前的加密
	public static String encrypt(String text) {
		return md5(text);
	}
}
