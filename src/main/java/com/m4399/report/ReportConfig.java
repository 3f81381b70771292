/*
 * Process-wide mutable settings held in static fields and read across the reporting code:
 * switches, identifiers, user and game fields, request header overrides and the stack digest
 * options CrashUtils uses. Device and session ids are looked up on first use and cached.
 */
package com.m4399.report;

import android.content.Context;
import android.text.TextUtils;

import com.m4399.b.upload.DeviceInfo;
import com.m4399.analytics.upload.LocalCache;

public class ReportConfig {

	private static double[] coordinates;

	public static boolean logEnabled = true;
	public static boolean reportEnabled = true;
	public static boolean statsEnabled = true;
	public static String channel = "";

	public static String appId = "";
	public static long uploadIntervalMs = 30000L;
	public static int level = 0;
	public static String identifier = null;
	public static String appName;

	public static boolean debugMode = false;

	public static boolean verbose = false;
	/**
	 * Its current text is attached to every error report as globe_page_trace; null gives "".
	 */
	public static StringBuilder globePageTrace = null;
	private static boolean initialized = true;

	public static String customKey;
	public static String userId;
	public static String userName;
	public static String gameId;
	public static String gameVersion;
	public static String serverId;
	public static String roleId;
	public static String roleName;
	public static String source;

	/**
	 * Request header values for NetworkSender; null or empty leaves its default: osVersion
	 * replaces the whole User-Agent, productName its app name, referrer the mdeviceId header,
	 * pageName and pageUrl fill pauth and mauth.
	 */
	public static String osVersion;
	public static String productName;
	public static String referrer;
	public static String pageName;
	public static String pageUrl;

	/**
	 * An empty cached id counts as missing, so the lookup repeats on each call until a non-empty
	 * id is found.
	 */
	private static String cachedDeviceId = null;
	private static String cachedSessionId = null;

	public static String getGlobePageTrace() {
		StringBuilder trace = globePageTrace;
		if (trace != null) {
			return trace.toString();
		}
		return "";
	}

	public static String getDeviceId(Context context) {
		if (TextUtils.isEmpty(cachedDeviceId)) {
			cachedDeviceId = DeviceInfo.getDeviceId(context);
			// fall back to the locally stored id
			if (TextUtils.isEmpty(cachedDeviceId)) {
				cachedDeviceId = LocalCache.getInstance(context).getDeviceId();
			}
		}
		return cachedDeviceId;
	}

	public static String getSessionId(Context context) {
		if (TextUtils.isEmpty(cachedSessionId)) {
			cachedSessionId = DeviceInfo.getSessionId(context);
		}
		return cachedSessionId;
	}

	public static String getVersion() {
		return level == 1 ? "1.0" : "1.0";
	}

	public static String getCustomKey(Context context) {
		String key = customKey;
		return key == null ? "" : key;
	}

	public static String getSource() {
		return source;
	}

	/**
	 * Leading stack lines hashed into a default error id; values at or below 0 act as 1.
	 */
	public static int maxLines = 5;
	/**
	 * When false, the digest keeps only the part of the first line before the first colon, so
	 * errors differing only in message share an id.
	 */
	public static boolean fullStack = true;
	public static boolean uploadAllowed = true;

	public static boolean isUploadAllowed() {
		return uploadAllowed;
	}
}
