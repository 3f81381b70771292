/*
 * Holds a status and start time parsed from the JSON keys "status" and "start_time". A status of
 * -1 marks the model as empty, both at construction and after clear.
 */
package com.zallemex.story.entity;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class TubiModel extends ServerModel {

    private int mStatus = -1;
    private String mStartTime = "";

    public void parse(JSONObject json) {
        this.mStatus = JSONUtils.getInt("status", json);
        this.mStartTime = JSONUtils.getString("start_time", json);
    }

    public boolean isEmpty() {
        return this.mStatus == -1;
    }

    public void clear() {
        this.mStatus = -1;
        // The start time starts as "" but becomes null here, so getStartTime can return null after
        // a clear.
        this.mStartTime = null;
    }

    public int getStatus() {
        return this.mStatus;
    }

    public String getStartTime() {
        return this.mStartTime;
    }
}
