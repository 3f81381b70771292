package com.m4399.report.data;

import com.m4399.analytics.model.Message;

import java.util.List;

/**
 * What one upload carries: the groups of a message and the connection type it is sent for (0 the
 * cached data, 1 the daily log).
 */
public class EventBundle {
	private final Message message;
	public final int connectionType;

	public EventBundle(Message message, int connectionType) {
		this.message = message;
		this.connectionType = connectionType;
	}

	public List<EventGroup> getGroups() {
		return message.getGroups();
	}
}
