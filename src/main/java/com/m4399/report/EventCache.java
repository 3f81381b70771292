/*
 * Keeps the context it is given and a map from string keys to long values.
 */
package com.m4399.report;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EventCache {

	private final Map<String, Long> timestamps = new HashMap<String, Long>();
	private Context context = null;

	public EventCache(Context context) {
		this.context = context;
	}
}
