/*
 * Fetches the common config endpoint with no parameters and keeps only its reqThreshold object, as
 * JSON text, for callers to read through getReqThresholdConfig.
 */
package com.m4399.framework.providers.http;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * 获取接口阈值配置信息
 */

public class HttpThresholdConfigDataProvider extends NetworkDataProvider {

    private String reqThresholdConfig;

    public String getReqThresholdConfig() {
        return reqThresholdConfig;
    }

    @Override
    protected void buildRequestParams(String api, ArrayMap requestParams) {
        // 无需参数
    }

    @Override
    protected void parseResponseData(JSONObject responseJsonData) {
        // If the response has no reqThreshold object, the field keeps its previous value.
        JSONObject reqThreshold = JSONUtils.getJSONObject("reqThreshold", responseJsonData);
        if (reqThreshold != null) {
            this.reqThresholdConfig = reqThreshold.toString();
        }
    }

    @Override
    public boolean isEmpty() {
        // Reports empty while the config text is null or "", as it is after clearAllData.
        return TextUtils.isEmpty(reqThresholdConfig);
    }

    @Override
    protected void clearAllData() {
        reqThresholdConfig = null;
    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        super.loadData("app/android/v3.0/config-common.html", 2, loadPageEventListener);
    }

    @Override
    protected int getApiType() {
        return 1;
    }
}
