/*
 * Sends every request of its subclasses through the singleton HttpSyncRequestHelper, passing api,
 * params, method and listener on unchanged and returning its handle; building parameters and
 * parsing stay in NetworkDataProvider.
 */
package com.m4399.framework.providers;

import com.m4399.framework.net.HttpResponseListener;
import com.m4399.framework.net.HttpSyncRequestHelper;
import com.m4399.framework.net.IHandle;

import java.util.Map;

/**
 * 同步数据加载器
 */
public abstract class SyncNetworkDataProvider extends NetworkDataProvider {

    @Override
    protected IHandle doRequest(String api, Map<String, Object> params, int method, HttpResponseListener responseListener) {
        return HttpSyncRequestHelper.getInstance().request(api, params, method, responseListener);
    }

}
