/*
 * Loads the task page: an unlock flag, the daily sign-in info and the task list, keeping only
 * tasks whose action is in a fixed set. Results stay in fields read through the getters. isEmpty
 * reports on the filtered list, so a reply whose tasks are all filtered out counts as empty.
 * clearAllData empties the list, and parseResponseData appends to it without clearing first.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.mycenter.adapter.task.SignInInfo;
import com.zallemex.story.mycenter.adapter.task.TaskModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskListRequest extends SignedDataProvider implements IPageDataProvider {

    private boolean unlocked;
    private SignInInfo dailySign;
    /**
     * Created once per instance and reused. getTasks hands out this same list, so callers see
     * later additions and clears.
     */
    private List<TaskModel> tasks = new ArrayList<>();

    public boolean isUnlocked() {
        return unlocked;
    }

    public SignInInfo getDailySign() {
        return dailySign;
    }

    public List<TaskModel> getTasks() {
        return tasks;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        unlocked = JSONUtils.getBoolean("unlock",jsonObject);

        JSONObject signInObject = JSONUtils.getJSONObject("dailySign",jsonObject);
        // A new SignInInfo replaces the previous one on every parse.
        dailySign = new SignInInfo();
        dailySign.parse(signInObject);

        JSONArray taskArray = JSONUtils.getJSONArray("task",jsonObject);

        // Each array entry is parsed into its own TaskModel before the visibility filter runs.
        for (int i = 0; i < taskArray.length() ; i++) {
            JSONObject taskObject = JSONUtils.getJSONObject(i,taskArray);
            TaskModel taskModel = new TaskModel();
            taskModel.parse(taskObject);

            if (isVisibleTask(taskModel)) {
                tasks.add(taskModel);
            }
        }
    }

    private boolean isVisibleTask(TaskModel taskModel) {
        // Only these six condition actions are kept, and a task with any other action or none is
        // dropped. For example, "book/read" passes while "book/buy" would not.
        return "babyInfo/add".equals(taskModel.getAction()) ||
                "book/read".equals(taskModel.getAction()) ||
                "share/common".equals(taskModel.getAction()) ||
                "story/listen".equals(taskModel.getAction()) ||
                "video/watch".equals(taskModel.getAction()) ||
                "huodong/jump".equals(taskModel.getAction());
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        super.buildRequestParams(url, params);
    }

    @Override
    public boolean isEmpty() {
        return tasks.isEmpty();
    }

    @Override
    protected void clearAllData() {
        tasks.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/task/taskList.html",1,listener);
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
