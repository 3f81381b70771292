/*
 * Stores a JSONObject as its text: save writes it as a length-prefixed UTF-8 string and writes
 * nothing when no object is set, and load parses that string back through JSONUtils.
 */
package com.m4399.framework.storage;

import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * JSON数据对象存储
 */
public class JSONObjectStorage implements IStorage {
	private JSONObject json;

	/**
	 * 设置json对象
	 * 
	 * @param json
	 */
	public void setJson(JSONObject json) {
		this.json = json;
	}

	/**
	 * 获得json对象
	 */
	public JSONObject getJson() {
		return json;
	}

	@Override
	public void save(ByteWriter writer) {
		if (json == null) {
			return;
		}
		writer.write(json.toString());
	}

	@Override
	public void load(ByteReader reader) {

		String json = reader.readString();
		this.json = JSONUtils.parseJSONObjectFromString(json);
	}

}
