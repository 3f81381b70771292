/*
 * One group of hot-search entries. parse reads a type number and a name, then builds one
 * HotSearchItem for each element of the "list" array. ConfigRequest uses the type to choose which
 * slot the group fills.
 */
package com.zallemex.story.navigation.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotSearchGroup extends ServerModel {
	/**
	 * The list is created once and parse only appends to it, so parsing twice without clear in
	 * between leaves both sets of items.
	 */
	private List<HotSearchItem> list = new ArrayList<HotSearchItem>();
	private int type;
	private String name;
	
	@Override
	public void parse(JSONObject jsonObject) {
		type = JSONUtils.getInt("type", jsonObject);
		name = JSONUtils.getString("name", jsonObject);
		JSONArray dataList = JSONUtils.getJSONArray("list", jsonObject);
		for (int i = 0; i < dataList.length(); i++) {			
			HotSearchItem item = new HotSearchItem();
			item.parse(JSONUtils.getJSONObject(i, dataList));
			list.add(item);
		}
	}

	/**
	 * This returns false even when the list has no items.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void clear() {
		type = 0;
		name = null;
		list.clear();
	}

	public int getType() {
		return type;
	}

	public List<HotSearchItem> getList() {
		return list;
	}
}
