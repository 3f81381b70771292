package com.m4399.analytics.callback;

/**
 * Progress of one NetworkSender post.
 */
public interface SendListener {
	void onStart();

	void onRequestSent();

	void onSuccess();

	void onFailure();
}
