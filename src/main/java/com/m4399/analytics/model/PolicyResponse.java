package com.m4399.analytics.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The policy part of a server answer; gzip 1 asks for gzipped request bodies.
 */
public class PolicyResponse {
	public int level;
	public int version;
	public long sendInterval;
	public int gzip;

	/**
	 * A body that is no JSON object throws; one without a version gives null.
	 */
	public static PolicyResponse parse(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		if (!object.has("version")) {
			return null;
		}
		PolicyResponse response = new PolicyResponse();
		response.level = object.optInt("level");
		response.version = object.optInt("version");
		response.sendInterval = object.optLong("sendInterval");
		response.gzip = object.optInt("gzip");
		return response;
	}
}
