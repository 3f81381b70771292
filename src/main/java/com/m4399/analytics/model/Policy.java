package com.m4399.analytics.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The send policy kept in the ".policy" file: report level, policy version and send interval (ms).
 */
public class Policy {
	public int level;
	public int version;
	public long sendInterval;

	public static Policy parse(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		Policy policy = new Policy();
		policy.level = object.optInt("level");
		policy.version = object.optInt("version");
		policy.sendInterval = object.optLong("sendInterval");
		return policy;
	}

	public String toJsonString() throws JSONException {
		return new JSONObject()
				.put("level", level)
				.put("version", version)
				.put("sendInterval", sendInterval)
				.toString();
	}
}
