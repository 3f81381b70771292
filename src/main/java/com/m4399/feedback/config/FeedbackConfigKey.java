/*
 * Holds the feedback SDK's config entries as ISysConfigKey values, so Config reads and writes them
 * in SharedPreferences like the framework's own keys. Each constant carries its storage key, value
 * type and default.
 */
package com.m4399.feedback.config;

import com.m4399.framework.config.ConfigValueType;
import com.m4399.framework.config.ISysConfigKey;

/**
 * Config keys of the feedback SDK.
 */
public enum FeedbackConfigKey implements ISysConfigKey {

	/** 用户设置的联系方式（手机、邮箱或QQ） */
	CONTACT("feedback.contact", ConfigValueType.String, "");

	private final String key;
	private final ConfigValueType valueType;
	/**
	 * Config.getValue returns this as is while the key has never been saved.
	 */
	private final Object defaultValue;

	FeedbackConfigKey(String key, ConfigValueType valueType, Object defaultValue) {
		this.key = key;
		this.valueType = valueType;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public ConfigValueType getValueType() {
		return valueType;
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}
}
