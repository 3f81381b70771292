package com.m4399.report.data;

import java.util.Map;

/**
 * An event waiting in the EventStore until it has been sent.
 */
public class QueuedEvent extends Event {
	public final int level;

	public QueuedEvent(String key, Map<String, Object> params, long timestamp, int level) {
		super(key, params, timestamp);
		this.level = level;
	}
}
