/*
 * Replays a request from stored pieces: callers set the url, an encoded query-style params string,
 * the method and an api type, then loadData sends the url with that method. The params string is
 * split into pairs on "&" and "=", and each part is URL-decoded as UTF-8. The response is ignored
 * and isEmpty is always false, so the provider only sends.
 */
package com.m4399.framework.providers.http;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 按给定的地址、参数和方法重新发送请求
 */
public class HttpFailureRetryDataProvider extends NetworkDataProvider {

    private int apiType;

    private String url, params;

    private int method;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(String params) {
        // params is kept encoded here; buildRequestParams splits it first and then decodes each key and value.
        this.params = params;
    }

    /**
     * On UnsupportedEncodingException the input is returned unchanged, so one part that cannot be
     * decoded does not stop the rebuild.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return s;
        }
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setApiType(int apiType) {
        this.apiType = apiType;
    }

    @Override
    protected int getApiType() {
        // 外链直接使用http请求
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            // Any url starting with "http", "https" included, uses type 5 whatever setApiType
            // stored; relative paths use the stored apiType.
            return 5;
        }
        return apiType;
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap requestParams) {
        if (params == null) {
            return;
        }

        // Example: "a=1&b=x%20y&c" gives a->"1", b->"x y", c->"". A pair with two "=" signs, such
        // as "k=a=b", splits into three parts and is stored as k->"".
        String[] _params = params.split("&");
        for (String value : _params) {
            String[] _item = value.split("=");
            if (_item.length == 2) {
                requestParams.put(decode(_item[0]), decode(_item[1]));
            } else {
                requestParams.put(decode(_item[0]), "");
            }
        }
    }

    @Override
    protected void parseResponseData(JSONObject responseData) {

    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        loadData(url, method, loadPageEventListener);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    protected void clearAllData() {

    }
}
