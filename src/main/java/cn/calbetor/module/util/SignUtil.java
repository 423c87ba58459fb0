/*
 * Turns a string into the lowercase hex MD5 digest of its UTF-8 bytes.
 */
package cn.calbetor.module.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignUtil {
	// 签名: 内容的 UTF-8 字节做 MD5, 32 位小写十六进制
	public static String sign(String content) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(content.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte gives two hex digits, high nibble first. The & 0xF removes sign
				// extension, so byte -1 (0xFF) gives "ff" and not a negative digit.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Either failure returns an empty string instead of throwing.
			return "";
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}
}
