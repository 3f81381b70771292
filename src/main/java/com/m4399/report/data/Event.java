package com.m4399.report.data;

import java.util.HashMap;
import java.util.Map;

/**
 * One reported event: its key (the event type), when it happened and its key/value parameters.
 */
public class Event {
	public String key;
	public long timestamp;
	private final Map<String, Object> params;

	/**
	 * A timestamp of zero or less stands for now.
	 */
	public Event(String key, Map<String, Object> params, long timestamp) {
		this.key = key;
		this.params = params == null ? new HashMap<String, Object>() : params;
		this.timestamp = timestamp > 0 ? timestamp : System.currentTimeMillis();
	}

	public Map<String, Object> getParams() {
		return params;
	}
}
