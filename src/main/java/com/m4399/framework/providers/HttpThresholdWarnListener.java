/*
 * Reports slow API requests. For each warning from the request-threshold monitor, it fills a new
 * HttpThresholdWarnLogDataProvider with the URL, the parameters joined as a query string with an
 * empty base, and the request time, then loads it.
 */
package com.m4399.framework.providers;

import com.m4399.framework.helpers.HttpHelper;
import com.m4399.framework.net.HttpRequestThresholdMonitor;
import com.m4399.framework.providers.http.HttpThresholdWarnLogDataProvider;

import java.util.Map;

/**
 * 接口请求阈值监听类
 */
class HttpThresholdWarnListener implements HttpRequestThresholdMonitor.OnMonitorWarningListener {
    final NetworkDataProvider networkDataProvider;

    HttpThresholdWarnListener(NetworkDataProvider networkDataProvider) {
        this.networkDataProvider = networkDataProvider;
    }

    @Override
    public void onWarn(String url, Map<String, Object> params, long requestTime) {
        HttpThresholdWarnLogDataProvider provider = new HttpThresholdWarnLogDataProvider();

        provider.setWarnRequestUrl(url);
        provider.setWarnRequestParams(HttpHelper.getUrlWithQueryString(false, "", params));
        provider.setReqThresholdTimes(requestTime);

        // No listener is passed, so nothing learns whether the warning upload succeeded or failed.
        provider.loadData(null);
    }
}
