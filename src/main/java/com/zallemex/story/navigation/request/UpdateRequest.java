/*
 * Asks the update endpoint whether a newer build exists. buildRequestParams sends this build's
 * version name, version code, package name and channel from AppConfig. parseResponseData fills the
 * single AppUpdateModel held by the request. After a load, callers read the result through
 * getUpdateModel and check the model's isEmpty to see whether a version code came back.
 */
package com.zallemex.story.navigation.request;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.application.AppConfig;
import com.zallemex.story.navigation.model.AppUpdateModel;

import org.json.JSONObject;

public class UpdateRequest extends SignedDataProvider {
    /**
     * One model is reused across loads, and each parse overwrites its fields.
     */
    private AppUpdateModel updateModel = new AppUpdateModel();

    public UpdateRequest() {

    }

    public AppUpdateModel getUpdateModel() {
        return updateModel;
    }

    @Override
    protected void parseResponseData(JSONObject data) {
        updateModel.parse(data);
    }

    @Override
    protected int getApiType() {
        return 3;
    }

    @Override
    protected void buildRequestParams(String url, android.support.v4.util.ArrayMap params) {
        // These values are put into the map before super.buildRequestParams runs, so the base
        // class receives the full map.
        params.put("versionName", AppConfig.getInstance().getVersionName());
        params.put("versionCode", AppConfig.getInstance().getVersionCode());
        params.put("packageName", AppConfig.getInstance().getAppPackage());
        params.put("channel", AppConfig.getInstance().getChannel());
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        super.loadData("app/android/v1.0/update/index.html", 2, loadPageEventListener);
    }

    @Override
    protected void clearAllData() {

    }

    /**
     * This returns false even when no update data arrived; whether update data arrived is reported
     * by the model's own isEmpty.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }
}
