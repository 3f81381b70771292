/*
 * Groups are kept in insertion order without synchronization; getGroups hands out the live list,
 * so changes made through it affect size().
 */
package com.m4399.analytics.model;

import com.m4399.report.data.EventGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The event groups collected for one upload.
 */
public class Message {
	private final List<EventGroup> groups = new ArrayList<EventGroup>();

	public void add(EventGroup group) {
		groups.add(group);
	}

	public List<EventGroup> getGroups() {
		return groups;
	}

	public int size() {
		return groups.size();
	}
}
