package com.m4399.feedback.controllers;

/**
 * Host hook: when set, the host picks the image and hands it to FeedbackFragment.sendImage.
 */
public interface FeedbackCallback {

	void onPickImage();
}
