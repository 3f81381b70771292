/*
 * Holds one task entry parsed from the server: id, title, logo, reward count, status, link, and
 * the action nested under "condition". TaskListRequest filters tasks by that action, and
 * TaskViewHolder draws the remaining fields.
 */
package com.zallemex.story.mycenter.adapter.task;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class TaskModel extends ServerModel {

    /**
     * A boxed Long, so it is null until parse runs. That is why isEmpty checks both null and 0.
     */
    private Long taskId;
    private String title;
    private String logo;
    private long tubiCount;
    private int status;
    private String url;
    private String action;

    public String getUrl() {
        return url;
    }

    public long getTubiCount() {
        return tubiCount;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public int getStatus() {
        return status;
    }

    public String getAction() {
        return action;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        taskId = JSONUtils.getLong("id",jsonObject);
        title = JSONUtils.getString("title",jsonObject);
        logo =JSONUtils.getString("logo",jsonObject);
        // The reward count decides the row layout in TaskViewHolder, which shows the reward badge
        // only when it is not 0.
        tubiCount = JSONUtils.getLong("tubi",jsonObject);
        status = JSONUtils.getInt("status",jsonObject);
        url = JSONUtils.getString("url",jsonObject);
        JSONObject condition = JSONUtils.getJSONObject("condition", jsonObject);
        // action comes from the nested "condition" object, not from the task's top level.
        action = JSONUtils.getString("action", condition);
    }

    /**
     * A task counts as empty while its id is unset or 0, the value clear() sets.
     */
    @Override
    public boolean isEmpty() {
        return taskId == null || taskId == 0L;
    }

    @Override
    public void clear() {
        taskId = 0L;
        title = "";
        logo = "";
        status = 0;
        action = "";
    }
}
