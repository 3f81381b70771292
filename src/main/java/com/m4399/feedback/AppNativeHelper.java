package com.m4399.feedback;

import com.m4399.framework.net.CipherHelper;

/**
 * Plain-Java form of the feedback SDK's native sign helper (no native library ships with the
 * project): the sign is the MD5 of the signed text followed by the channel secret.
 */
public class AppNativeHelper {

	public static String getMd5(String text, String secret) {
		return CipherHelper.encodeByMD5(text + secret);
	}
}
