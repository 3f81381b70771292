/*
 * A key plus the events gathered under it; JsonBuilder builds one per distinct key and turns it
 * into one JSON array.
 */
package com.m4399.analytics.upload;

import com.m4399.report.data.Event;

import java.util.ArrayList;
import java.util.List;

class ItemGroup {
	public String key = null;
	public List<Event> items = new ArrayList<Event>();

	public ItemGroup() {
	}

	public ItemGroup(Event msg) {
		this();
		key = msg.key;
		items.add(msg);
	}

	public void add(Event msg) {
		if (msg != null) {
			items.add(msg);
		}
	}
}
