/*
 * Submits an action on a resource for the current user and reads a title and a number from the
 * response's data object. setResId and setAction must be called before loadData, and getTitle and
 * getNum give the results afterwards.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.application.ConfigManager;

import org.json.JSONObject;

public class SubmitTaskProvider extends SignedDataProvider implements IPageDataProvider {

    /**
     * Only clearAllData assigns it in this class, and isEmpty compares it with 0.
     */
    private int taskId;
    private int resId;
    private String action;
    private String title;
    private int num;

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    @Override
    public boolean isEmpty() {
        return taskId == 0;
    }

    @Override
    protected void clearAllData() {
        taskId = 0;
    }

    @Override
    public void loadData(ILoadPageEventListener l) {
        super.loadData("app/android/v1.0/task/submitTask.html", 2, l);
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // Without a "data" key, title and num keep whatever values they held before.
        if (jsonObject != null && jsonObject.has("data")) {
            JSONObject dataObject = JSONUtils.getJSONObject("data",jsonObject);
            title = JSONUtils.getString("title",dataObject);
            num = JSONUtils.getInt("num",dataObject);
        }
    }

    @Override
    protected void buildRequestParams(String uri, ArrayMap params) {
        params.put("resId", resId);
        // Reads the uid from ConfigManager's current user, so a current user must exist before
        // loading.
        params.put("uid", ConfigManager.getInstance().getCurrentUser().getUid());
        params.put("action", action);
        super.buildRequestParams(uri, params);
    }

    public String getTitle() {
        return title;
    }

    public int getNum() {
        return num;
    }

}
