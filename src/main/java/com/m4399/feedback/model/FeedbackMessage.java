package com.m4399.feedback.model;

import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * One message of the feedback conversation. Messages sort by time (seconds), then by id.
 */
public class FeedbackMessage implements Comparable<FeedbackMessage> {

	/** 1 sending, 2 sent, 3 failed */
	private int status;
	/** 1 text, 2 image */
	private int type = 1;
	/** 1 the user, 2 the server's reply */
	private int owner = 1;
	private int id;
	private String content;
	private long dateline;

	/**
	 * Server fields: id, type (1 text, 2 image), owner (1 user, 2 reply; 1 when absent), content,
	 * dateline (seconds). A message read from the server has been sent.
	 */
	public void parse(JSONObject json) {
		id = JSONUtils.getInt("id", json);
		type = json.has("type") ? JSONUtils.getInt("type", json) : 1;
		owner = json.has("owner") ? JSONUtils.getInt("owner", json) : 1;
		content = JSONUtils.getString("content", json);
		dateline = JSONUtils.getLong("dateline", json);
		status = 2;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMsgType() {
		return type;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public int getSource() {
		return owner;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public long getTime() {
		return dateline;
	}

	public void setTime(long time) {
		this.dateline = time;
	}

	@Override
	public int compareTo(FeedbackMessage other) {
		if (dateline != other.dateline) {
			return dateline < other.dateline ? -1 : 1;
		}
		return id < other.id ? -1 : (id == other.id ? 0 : 1);
	}
}
