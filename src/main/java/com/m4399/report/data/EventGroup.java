package com.m4399.report.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Events sent under one group key of the "Msgs" object.
 */
public class EventGroup {
	public String key;
	public List<Event> events = new ArrayList<Event>();

	public EventGroup(String key) {
		this.key = key;
	}
}
