package com.m4399.feedback;

import android.text.TextUtils;

/**
 * Checks the settings the feedback requests need; an empty value throws.
 */
public class FeedbackChecker {

	/** The client id that forms the "user/box/&lt;id&gt;" path. */
	public static void validate(String clientId) {
		if (TextUtils.isEmpty(clientId)) {
			throw new IllegalStateException("feedback client id can not be empty");
		}
	}

	public static void checkAppKey(String appKey) {
		if (TextUtils.isEmpty(appKey)) {
			throw new IllegalStateException("app key can not be empty");
		}
	}

	public static void checkChannel(String channel) {
		if (TextUtils.isEmpty(channel)) {
			throw new IllegalStateException("channel can not be empty");
		}
	}
}
