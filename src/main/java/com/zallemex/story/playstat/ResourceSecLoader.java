/*
 * Requests the resourceSec endpoint for one resource and keeps the sec_sort string from the
 * response. Call setResourceId before loadData, because buildRequestParams sends that value as the
 * id parameter. clearAllData resets secSort to null, and isEmpty always reports false.
 */
package com.zallemex.story.playstat;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * 请求 resourceSec 接口，获取资源的 sec_sort
 */
public class ResourceSecLoader extends SignedDataProvider {

    private String resourceId;
    private String secSort;

    @Override
    protected void parseResponseData(JSONObject responseData) {
        this.secSort = JSONUtils.getString("sec_sort", responseData);
    }

    @Override
    protected void clearAllData() {
        this.secSort = null;
    }

    @Override
    protected void buildRequestParams(String url, android.support.v4.util.ArrayMap params) {
        // Added before the superclass call, so the id is present when the base class processes the
        // parameters.
        params.put("id", resourceId);
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        this.loadData("app/android/v1.8/resource/resourceSec.html", 1, listener);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public String getSecSort() {
        return this.secSort;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
