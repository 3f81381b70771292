/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding under a fixed key held in
 * the code, carrying the ciphertext as hex, and also builds an uppercase hex MD5 digest. encrypt
 * and decrypt catch every exception and then return an empty string, while encodeByMD5 returns
 * null for null input or on failure.
 */
package com.m4399.framework.net;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper {
	public static String decrypt(String vContent) {
		String result = "";
		try {
			SecretKeySpec key = new SecretKeySpec("KEY_HERE".getBytes("utf-8"),
					"DES");
			Cipher cipher;
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// The hex input may be upper or lower case; each decrypted byte becomes one char by a
			// plain cast, with no charset decoding.
			result = bytesToString(cipher.doFinal(hexStringToBytes(vContent)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String bytesToString(byte[] b) {
		StringBuffer buf = new StringBuffer("");
		for (int i = 0; i < b.length; i++) {
			buf.append((char) b[i]);
		}
		return buf.toString();
	}

	private static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();

		// An odd length drops the last digit; for example, "1F" gives 1 << 4 | 15 = 31.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos+1]));
		}
		return d;
	}

	private static byte charToByte(char c) {
		// Any character that is not a hex digit gives -1.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	//
	// 对b[]byte字节数组进行十六进制结果输出
	//
	private static String bytesToHex(byte[] b) {
		StringBuilder sbf = new StringBuilder("");
		if (b != null && b.length > 0) {
			for (int i = 0; i < b.length; i++) {
				String hv = Integer.toHexString(b[i] & 0xFF);
				// Pads single-digit values; for example, 10 gives "a" and then "0a".
				if (hv.length() < 2)
					sbf.append(0);
				sbf.append(hv);
			}
		} else
			return null;
		return sbf.toString();
	}

	//
	// 加密
	//
	public static String encrypt(String vContent) {
		String result = "";
		try {
			SecretKeySpec key = new SecretKeySpec("KEY_HERE".getBytes("utf-8"),
					"DES");

			Cipher cipher;
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);

			result = bytesToHex(cipher.doFinal(vContent.getBytes("utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private final static String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	//
	// MD5摘要，返回大写十六进制字符串
	//
	public static String encodeByMD5(String originalSource) {
		if (originalSource != null) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				// getBytes() uses the platform default charset, whereas encrypt uses UTF-8.
				return bytesToHexDigest(md.digest(originalSource.getBytes()))
						.toUpperCase();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static String bytesToHexDigest(byte[] bytes) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			buf.append(byteToHexDigits(bytes[i]));
		}
		return buf.toString();
	}

	private static String byteToHexDigits(byte b) {
		int i = b;
		// Maps a signed byte into 0..255; for example, -1 becomes 255, which gives "ff".
		if (i < 0)
			i += 256;
		int high = i / 16;
		int low = i % 16;
		return HEX_DIGITS[high] + HEX_DIGITS[low];
	}

}
