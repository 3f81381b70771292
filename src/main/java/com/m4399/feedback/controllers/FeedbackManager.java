package com.m4399.feedback.controllers;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.m4399.framework.rxbus.RxBus;

import java.util.Collections;
import java.util.List;

/**
 * Process-wide singleton holding the feedback SDK settings and runtime state: foreground flag,
 * unread count and latest message.
 */
public final class FeedbackManager {

	private static FeedbackManager instance;

	private String platform = "17";

	private String userAgent;
	/**
	 * 应用唯一标识，必填
	 */
	private String appKey;

	private String contact;

	private String latestMessage;

	private List<String> tags;
	/**
	 * 渠道号
	 */
	private String channel;

	private Integer placeholderRes;

	private Integer fallbackRes;

	private String sessionId;

	private FeedbackCallback callback;
	/**
	 * 是否启用图片消息，默认启用:{@code true}
	 */
	private boolean enableImage = true;

	private int pageSize = 50;
	/**
	 * 默认开启:{@code true}
	 */
	private boolean enableNotify = true;
	/**
	 * 记录APP是否在前台或后台
	 */
	private boolean foreground;

	private int unreadCount;


	private FeedbackManager() {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getPlatform() {
		return this.platform;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getUserAgent() {
		return this.userAgent;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public String getContact() {
		return this.contact;
	}

	public void setLatestMessage(String latestMessage) {
		this.latestMessage = latestMessage;
	}

	public String getLatestMessage() {
		return this.latestMessage;
	}

	/**
	 * Returns the instance of singleton.
	 */
	public static FeedbackManager getInstance() {
		// Created on first use. The second null check inside the lock stops two threads from each
		// creating an instance.
		if (instance == null) {
			synchronized (FeedbackManager.class) {
				if (instance == null) {
					instance = new FeedbackManager();
				}
			}
		}
		return instance;
	}

	public String getAppKey() {
		// Fails fast with IllegalStateException while the key is null or empty, so setAppKey must
		// be called before anything needs it.
		if (TextUtils.isEmpty(appKey)) {
			throw new IllegalStateException("app key can not be empty");
		}
		return appKey;
	}

	/**
	 * 应用唯一标识，必填
	 */
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getChannel() {
		return channel;
	}

	/**
	 * 渠道号
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}

	protected boolean isEnableImage() {
		return enableImage;
	}

	/**
	 * 设置是否启用图片消息，默认启用
	 */
	public void setEnableImage(boolean enableImage) {
		this.enableImage = enableImage;
	}

	/**
	 * Only posts the text on RxBus under "feedback_add_latest_msg". It does not change the
	 * latestMessage field; only setLatestMessage does.
	 */
	public void addLatestMessage(String latestMessage) {
		RxBus.get().post("feedback_add_latest_msg", latestMessage);
	}

	/**
	 * 判断APP是否在前台且屏幕处于亮屏状态
	 */
	public boolean isScreenActive(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// isInteractive exists from API 20 (KITKAT_WATCH); older devices use isScreenOn. Returns
		// false whenever foreground is false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			return foreground && pm.isInteractive();
		} else {
			return foreground && pm.isScreenOn();
		}
	}

	protected void setForeground(boolean foreground) {
		this.foreground = foreground;
	}

	protected int getPageSize() {
		return pageSize;
	}

	public void setCallback(FeedbackCallback callback) {
		this.callback = callback;
	}

	public String getSessionId() {
		return sessionId;
	}

	public FeedbackCallback getCallback() {
		return callback;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	protected List<String> getTags() {
		// A null or empty tag list comes back as an immutable empty list. A non-empty list is
		// returned as set.
		if (tags == null || tags.size() == 0) {
			return Collections.emptyList();
		}
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	protected boolean isEnableNotify() {
		return enableNotify;
	}

	/**
	 * 显示反馈对话fragment
	 *
	 * @param fm     {@link FragmentManager}
	 * @param id     反馈对话添加的fragment容器id
	 * @param addTop 是否添加标题栏
	 */
	public void showFeedbackFragment(FragmentManager fm, int id, boolean addTop) {
		// replace drops any fragment already in container id. commit() is queued, not run at once,
		// and throws if the host has already saved its state.
		FeedbackFragment feedbackFragment = FeedbackFragment.newInstance();
		feedbackFragment.setShowToolbar(addTop);
		fm.beginTransaction()
		  .replace(id, feedbackFragment)
		  .commit();
	}

	protected Integer getFallbackRes() {
		return fallbackRes;
	}

	protected Integer getPlaceholderRes() {
		return placeholderRes;
	}

	public void setPlaceholderRes(int placeholderRes) {
		this.placeholderRes = placeholderRes;
	}


}
