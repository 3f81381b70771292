/*
 * Reports one slow request: callers set the url, params and duration of a request that passed the
 * threshold, then loadData sends them as url, params and times with method 1 and api type 5. The
 * response is discarded and isEmpty is always false, so nothing is kept.
 */
package com.m4399.framework.providers.http;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;

import org.json.JSONObject;

/**
 * 阈值监控上传接口
 */

public class HttpThresholdWarnLogDataProvider extends NetworkDataProvider {

    // 超过阈值的url
    private String warnRequestUrl;
    // 超过阈值的参数
    private String warnRequestParams;
    // 超过阈值的请求时长
    private long reqThresholdTimes;

    public void setWarnRequestUrl(String warnRequestUrl) {
        this.warnRequestUrl = warnRequestUrl;
    }

    public void setWarnRequestParams(String warnRequestParams) {
        this.warnRequestParams = warnRequestParams;
    }

    public void setReqThresholdTimes(long reqThresholdTimes) {
        this.reqThresholdTimes = reqThresholdTimes;
    }

    @Override
    protected void buildRequestParams(String api, ArrayMap requestParams) {
        requestParams.put("url", warnRequestUrl);
        requestParams.put("params", warnRequestParams);
        // times goes into the map as a long, while url and params are strings.
        requestParams.put("times", reqThresholdTimes);
    }

    @Override
    protected int getApiType() {
        return 5;
    }

    @Override
    protected void parseResponseData(JSONObject responseData) {

    }

    @Override
    protected void clearAllData() {

    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        // The absolute address goes with api type 5, the same type HttpFailureRetryDataProvider
        // uses for http urls.
        super.loadData("http://stats.example/response_time/s", 1, loadPageEventListener);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
