/*
 * Sends every request of its subclasses through HttpRequestHelper.requestText, passing api,
 * params, method and listener on unchanged and returning its handle; parameter building stays in
 * NetworkDataProvider.
 */
package com.m4399.framework.providers;

import com.m4399.framework.net.HttpRequestHelper;
import com.m4399.framework.net.HttpResponseListener;
import com.m4399.framework.net.IHandle;

import java.util.Map;

/**
 * 执行请求的时候返回文本数据
 */
public abstract class TextResponseDataProvider extends NetworkDataProvider {

    @Override
    protected IHandle doRequest(String api, Map<String, Object> params, int method, HttpResponseListener httpResponseListener) {
        return HttpRequestHelper.getInstance().requestText(api, params, method, httpResponseListener);
    }

}
