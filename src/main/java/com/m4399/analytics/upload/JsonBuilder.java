/*
 * Serializes an EventBundle to JSON shaped as {"Msgs": {groupKey: {eventKey: [{"ts", "dt", "kv"},
 * ...]}}}. toJson descends through the bundle, its groups, one group, its same-key sets and single
 * events in turn, grouping events by key on the way and leaving each group's event list with one
 * event per key. A JSONException is rethrown as RuntimeException everywhere except per group in
 * toJsonGroups, where it is printed and that group skipped.
 */
package com.m4399.analytics.upload;

import android.content.Context;

import com.m4399.report.data.Event;
import com.m4399.report.data.EventBundle;
import com.m4399.report.data.EventGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

	public static String toJson(EventBundle bundle, Context context) {
		return toJsonBundle(bundle, context).toString();
	}

	// groups events by key; later duplicates are removed from the input list
	private static List<ItemGroup> groupByKey(List<Event> items) {
		if ((items == null) || items.size() == 0) {
			return null;
		}

		List<ItemGroup> itemGroups = new ArrayList<ItemGroup>();

		// Keys [a,b,a,c,b] give groups a, b and c holding events 0 and 2, 1 and 4, and 3, and
		// leave the list as [a,b,c]; a null key on any event after the first throws
		// NullPointerException.
		for (int idx = 0; idx < items.size(); ++idx) {
			Event first = items.get(idx);

			ItemGroup g = new ItemGroup(first);
			int i = idx + 1;
			while (i < items.size()) {
				Event later = items.get(i);
				if (later.key.equals(first.key)) {
					g.add(later);
					items.remove(i);
				} else {
					// Advance only when nothing was removed, because remove(i) shifts the next
					// event into slot i.
					++i;
				}
			}
			itemGroups.add(g);
		}

		return itemGroups;

	}

	private static JSONArray toJsonArray(ItemGroup g) {
		List<Event> items = g.items;

		if (items == null || items.size() == 0)
			return null;
		JSONArray result = new JSONArray();

		Iterator<Event> it = items.iterator();
		while (it.hasNext()) {
			JSONObject obj = toJsonEvent(it.next());
			result.put(obj);

		}

		return result;
	}

	/**
	 * Requires non-null params; with an empty map kv is null, and putting null removes the key, so
	 * "kv" is left out.
	 */
	private static JSONObject toJsonEvent(Event msg) {
		if (msg == null) {
			return null;
		}
		JSONObject result = null;
		try {
			result = new JSONObject();

			JSONObject params = toJsonMap(msg.getParams());

			if (msg.getParams().containsKey("__ct__")) {
				result.put("dt", msg.getParams().get("__ct__"));

			}

			result.put("ts", msg.timestamp);
			result.put("kv", params);

			return result;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject toJsonGroup(EventGroup group, Context ctx) {
		if (group == null) {
			return null;
		}
		JSONObject result = null;
		try {
			result = new JSONObject();

			List<ItemGroup> items = groupByKey(group.events);

			if (items != null) {

				Iterator<ItemGroup> it = items.iterator();
				while (it.hasNext()) {
					ItemGroup item = it.next();
					JSONArray json = toJsonArray(item);
					result.put(item.key, json);
				}
			}
			return result;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject toJsonGroups(List<EventGroup> groups,
			Context ctx) {
		if (groups == null) {
			return null;
		}

		Iterator<EventGroup> it = groups.iterator();
		JSONObject root = new JSONObject();

		while (it.hasNext()) {
			EventGroup group = it.next();
			JSONObject obj = toJsonGroup(group, ctx);
			try {
				root.put(group.key, obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return root;
	}

	/**
	 * Null values become "" so their keys survive; a map holding only "__ct__" gives {} rather
	 * than null.
	 */
	private static JSONObject toJsonMap(Map<String, Object> params) {
		if ((params == null) || (params.size() == 0)) {
			return null;
		}

		try {
			Iterator<Map.Entry<String, Object>> it = params.entrySet()
					.iterator();

			JSONObject kv = new JSONObject();

			while (it.hasNext()) {
				Map.Entry<String, Object> e = it.next();
				if (!e.getKey().equals("__ct__")) {
					kv.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
				}
			}
			return kv;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * If getGroups() returns null, "Msgs" is dropped the same way and the result is {}.
	 */
	private static JSONObject toJsonBundle(EventBundle bundle, Context ctx) {

		if (bundle == null) {
			return null;
		}

		try {
			JSONObject result = new JSONObject();
			result.put("Msgs", toJsonGroups(bundle.getGroups(), ctx));

			return result;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

}
