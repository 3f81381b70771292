/*
 * Records each failed request as a JSON object holding url, method and apiType, and appends it to
 * a JSON array stored as one string in shared preferences under KEY.
 */
package com.m4399.framework.manager.http;

import com.m4399.framework.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 记录失败的接口请求（地址含参数、请求方式、接口类型），以便之后用 HttpFailureRetryDataProvider 重发
 */
public class HttpFailureApiManager {

    private static final String KEY = "framework.http.failure.apis";
    private static HttpFailureApiManager instance;

    public static synchronized HttpFailureApiManager getInstance() {
        if (instance == null) {
            instance = new HttpFailureApiManager();
        }
        return instance;
    }

    /**
     * Reading, appending and writing back happen inside one synchronized call, so two concurrent
     * saves cannot both read the old array and lose each other's entry. A stored value that fails
     * to parse aborts the save with only a printed stack trace.
     */
    public synchronized void saveFailureApi(String url, int method, int apiType) {
        try {
            JSONArray apis = new JSONArray(SharedPreferencesUtils.getString(KEY, "[]"));
            apis.put(new JSONObject().put("url", url).put("method", method).put("apiType", apiType));
            SharedPreferencesUtils.putString(KEY, apis.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
