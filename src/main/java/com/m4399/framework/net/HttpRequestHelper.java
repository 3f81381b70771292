/*
 * Sends JSON API requests through the inherited doRequestWithAgent and adapts its callbacks to an
 * HttpResponseListener, adding an optional read-through cache, host switching on failure and
 * failure reporting. When the listener asks for cache, request first delivers any cached JSON
 * through loadCache, then starts the network call. Its success handler compares the fresh body
 * with what the cache delivered to tell the listener whether the data is new. It saves only
 * responses whose code is 100 and whose result is non-empty. On failure the handler may switch to
 * another API host and call request again with the same listener; otherwise it maps the error to a
 * status and a code for the listener. requestText is a simpler path with no cache and no host
 * switching.
 */
package com.m4399.framework.net;

import android.text.TextUtils;

import logging.core.Logger;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.cache.HttpCacheManager;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.swapper.interfaces.IServerHostManager;
import com.m4399.framework.utils.IStatEvent;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.NetUtils;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper extends BaseHttpRequestHelper {

    /**
     * Lazily created singleton; getInstance creates it under a class lock.
     */
    private static HttpRequestHelper instance;

    public static HttpRequestHelper getInstance() {
        synchronized (HttpRequestHelper.class) {
            if (instance == null) {
                instance = new HttpRequestHelper();
            }
            return instance;
        }
    }

    @Override
    protected void initHttpClient() {
        // Helper-wide retry default. request passes the listener's own getMaxRetry value instead.
        mMaxRetry = 3;
    }

    /**
     * Delivers cached JSON for key to the listener as a success with null headers, and appends the
     * cached body to responseString so the network handler can later compare it with the fresh
     * response.
     */
    private void loadCache(String key, final StringBuilder responseString, final HttpResponseListener listener) {
        // 如果已经被设置了，则不再从缓存读取
        if (listener.getResponseDataKind() != HttpResponseDataKind.NoData) {
            return;
        }

        HttpCacheManager.getInstance().syncGetJsonCache(key, new HttpCacheManager.IGetCacheCallback() {
            @Override
            public void onCache(String key, JSONObject json, String data) {
                // With no cache entry, nothing is delivered and responseString stays empty, so the
                // later network success counts as new data.
                if (json == null) {
                    return;
                }

                // 如果从网络已经获取到新的数据，则不再加载缓存
                if (listener.getResponseDataKind() != HttpResponseDataKind.NoData) {
                    return;
                }

                // The kind is set to Cache before onSuccess, so a later network success sees Cache
                // and reports kind code 2.
                listener.setIsLoadedCache(true);
                listener.setResponseDataKind(HttpResponseDataKind.Cache);
                responseString.append(data);
                // Exceptions thrown by the listener are caught here so they do not escape into
                // request before doRequest is called.
                try {
                    listener.onSuccess(json, null, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Throws IllegalArgumentException for an empty url or a null listener. When getReadCache is
     * set, cache delivery is attempted first, and its body is shared with doRequest through
     * responseString.
     */
    public IHandle request(final String url, final Map<String, Object> params, final int tag, final HttpResponseListener listener) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Illegal URL,should not be empty");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Illegal HttpResponseListener,should not be null");
        }

        IHandle handle;
        // 需要缓存此次请求的结果
        if (listener.getReadCache()) {
            // 获取自定义的缓存key值
            String key = listener.getHttpCacheKey();
            final StringBuilder responseString = new StringBuilder();
            loadCache(key, responseString, listener);
            // The same key is used later to save the fresh response.
            handle = doRequest(url, params, tag, key, responseString, listener);
        } else {
            handle = doRequest(url, params, tag, null, null, listener);
        }
        return handle;
    }

    /**
     * Builds the callback that bridges transport results to the listener, starts the listener's
     * monitor, and hands off to doRequestWithAgent with the listener's headers, retry count and
     * API type.
     */
    private IHandle doRequest(final String url, final Map<String, Object> params, final int tag, final String cacheKey, final StringBuilder responseString, final HttpResponseListener listener) {
        JsonResponseCallBack responseCallBack = new JsonResponseCallBack() {
            @Override
            public void onFinish() {
                listener.onFinish();
            }

            @Override
            public boolean onPreResponse(int statusCode, Map<String, String> headers, long length) {
                return listener.onPreResponse(statusCode, headers, length);
            }

            @Override
            public void onSuccess(int status, Map<String, String> headers, JSONObject response) {
                if (listener.getRequestMonitor() != null) {
                    listener.getRequestMonitor().stop();
                }
                // Kind code 1 means the first data came from the network; 2 means the network
                // replaced data already delivered from cache. For example, after loadCache
                // delivered an entry the kind is Cache, so the code becomes 2.
                HttpResponseDataKind kind = HttpResponseDataKind.HttpRequest;
                kind.setKindCode(1);
                if (listener.getResponseDataKind() == HttpResponseDataKind.NoData) {
                    kind.setKindCode(1);
                }
                else if (listener.getResponseDataKind() == HttpResponseDataKind.Cache) {
                    kind.setKindCode(2);
                }
                listener.setResponseDataKind(kind);

                String res = response.toString();
                boolean isNewData = true;

                if (listener.getReadCache()) {

                    // Only a response with code 100 and a non-empty result object is written back
                    // to the cache. An error body with another code, or an empty result, leaves
                    // the previous entry in place.
                    int code = JSONUtils.getInt("code", response);
                    JSONObject result = JSONUtils.getJSONObject("result", response);
                    // 防止100返回错误，而导致缓存更新
                    boolean isHttpError;
                    if (result == null || result.length() == 0) {
                        isHttpError = true;
                    } else {
                        isHttpError = false;
                    }
					boolean cache = isHttpError || code != 100;
                    if (!cache) {
                        HttpCacheManager.getInstance().asyncSaveCache(cacheKey, res);
                    }
                }

                String cacheRes = responseString == null ? null : responseString.toString();

                // Data counts as unchanged only when the cache delivered a non-empty body whose
                // text equals the network body. Any difference, or no cached body, makes isNewData
                // true.
                if (cacheRes != null && !"".equals(cacheRes) && cacheRes.length() == res.length() && cacheRes.equals(res)) {
                    isNewData = false;
                }

                // 打印从缓存中请求的结果是否和网络一致
                if (listener.getReadCache()) {
                    if (!isNewData) {
						Logger.debug("缓存数据与网络数据一样");
                    } else {
						Logger.debug("缓存数据与网络数据不一样");
                    }
                }
                listener.onSuccess(response, headers, isNewData);
                // A body lacking any of code, result or message is reported to statistics, even
                // though the listener has already received it as a success.
                if (response.has("code") && response.has("result") && response.has("message")) {

                } else {
                    reportFailureToStat(url, status, headers, res);
                }
            }

            @Override
            public void onFailure(final int status, Map<String, String> headers, String responseString, final Throwable error) {
                // When the transport gives no response headers, the request headers are logged
                // instead.
                logRequestFailure(url, status, headers == null ? listener.getHeaders() : headers, responseString, error);


                IServerHostManager manager = BaseApplication.getApplication().getServerHostManager();
                String env = (String) Config.getValue(SysConfigKey.HTTP_ENVIRONMENT);
                boolean couldChangeApi = manager.isCouldChangeApi(listener.getApiType());
                // Host switching requires a usable network, an API type the host manager allows to
                // change, and the "online" environment.
                boolean isEnvChanged = NetworkStatusManager.checkIsAvalible() && couldChangeApi && "online".equals(env);
                // Switches at most once while the listener's host-changed flag is set. No headers,
                // a status of 200 or below, or a status of 400 or above other than 404 triggers a
                // retry on the host from changeApiHost. For example, 500 switches, while 404 and
                // 302 do not.
                if (isEnvChanged && (headers == null || status <= 200 || status >= 400 && status != 404) && !listener.isAPIHostChanged()) {
                    listener.setHostChange(true);
                    String changedUrl = manager.changeApiHost(url, listener.getApiType());
                    // The retry reuses the same listener, so its response kind and cache state
                    // carry into the new request.
                    request(changedUrl, params, tag, listener);
                    Logger.info("切换域名后重试:\n请求地址:%s\n", changedUrl);

                    listener.notifyAPIHostChanged(changedUrl);

                    return;
                } else {
                    // Clearing the flag lets a later failure on this listener switch hosts again.
                    listener.setHostChange(false);

                    // The code passed to onFailure depends on what was delivered. It is 1 when
                    // nothing was delivered yet and 0 when cached data was. After a network
                    // success it is 0 for API types 1 and 3 and 1 for all other types.
                    HttpResponseDataKind kind = listener.getResponseDataKind();
                    int code = -1;
                    switch (kind) {
                        case NoData:
                            code = 1;
                            break;
                        case Cache:
                            code = 0;
                            break;
                        case HttpRequest:
                            int apiType = listener.getApiType();
                            if (apiType == 1 || apiType == 3) {
                                code = 0;
                            } else {
                                code = 1;
                            }
                            break;
                        default:
                            code = 1;
                            break;
                    }

                    // Known exception types replace the HTTP status with fixed values: -101 for an
                    // unverified SSL peer, -102 for a JSON parse error, -103 for a socket timeout
                    // and -104 for a failed host connection. Other errors keep the transport
                    // status.
                    int failureStatus = status;
                    if (error != null) {
                        if (error instanceof javax.net.ssl.SSLPeerUnverifiedException) {
                            failureStatus = -101;
                        } else if (error instanceof JSONException) {
                            failureStatus = -102;
                        } else if (error instanceof SocketTimeoutException) {
                            failureStatus = -103;
                        } else if (error instanceof HttpHostConnectException) {
                            failureStatus = -104;
                        }
                    }

                    listener.onFailure(error, failureStatus, null, code, headers);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                listener.onProgress(bytesWritten, totalSize);
            }
        };
        // Started before the request is sent; it is stopped only in onSuccess, so the time covers
        // the full round trip of successful calls.
        if (listener.getRequestMonitor() != null) {
            listener.getRequestMonitor().start();
        }
        return doRequestWithAgent(tag, url, params, responseCallBack, listener.getHeaders(), true, listener.getMaxRetry(),
                listener.getApiType());
    }

    /**
     * Writes a multi-line failure log with the mauth header value masked, and also reports JSON
     * parse failures to statistics.
     */
    private void logRequestFailure(String url,
                                   int status,
                                   Map<String, String> headers,
                                   String responseString,
                                   Throwable error) {
        StringBuilder msg = new StringBuilder();
        msg.append("接口请求失败了:\n").append("请求地址:").append(url).append("\n");
        msg.append("失败详细信息:\n");
        msg.append("status=").append(status);
        msg.append("\nresponseString=").append(responseString);
        msg.append("\nerror=").append(error);
        String headerInfo = "";
        if (headers == null) {
            headerInfo = "\nheader=null";
        } else {
            for (String key : headers.keySet()) {
                // 不在日志中输出登录凭证
                String value = "mauth".equals(key) ? "***" : headers.get(key);
                headerInfo = headerInfo + "\nResponseDeader= " + key + ":" + value;
            }
        }
        msg.append(headerInfo);
        Logger.info(msg.toString());

        if (error instanceof JSONException) {
            reportFailureToStat(url, status, headers, responseString);
        }
    }

    /**
     * Sends url, status, headers (mauth masked) and body as one http_api_request_monitor event
     * with code 2. Does nothing when the application has no stat event sink, and any error while
     * reporting is only traced.
     */
    private void reportFailureToStat(String url, int status, Map<String, String> headers, String responseString) {
        try {
            IStatEvent statEvent = BaseApplication.getApplication().getStatEvent();
            if (statEvent == null) {
                return;
            }

            JSONObject jsonObject = new JSONObject();
            JSONUtils.putObject("url", url, jsonObject);
            JSONUtils.putObject("statusCode", status, jsonObject);
            if (headers != null) {
                Set<Entry<String, String>> headerKeys = headers.entrySet();
                for (Entry<String, String> key : headerKeys) {
                    JSONUtils.putObject(key.getKey(), "mauth".equals(key.getKey()) ? "***" : key.getValue(), jsonObject);
                }
            }
            JSONUtils.putObject("responseString", responseString, jsonObject);

            Map<String, Object> map = new HashMap<>();
            map.put("http_log", jsonObject);
            map.put("code", 2);
            statEvent.onEventLog("http_api_request_monitor", map, true);
        } catch (Throwable e) {
            Logger.trace(e);
        }
    }

    /**
     * Same validation as request, but uses JsonWrapResponseCallBack with no cache, no host
     * switching and no retry count passed. Success is always reported as new data, and failure
     * always with code 1.
     */
    public IHandle requestText(final String url, final Map<String, Object> params, final int tag, final HttpResponseListener listener) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Illegal URL,should not be empty");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Illegal HttpResponseListener,should not be null");
        }

        IHandle handle = doRequestWithAgent(tag, url, params, new JsonWrapResponseCallBack() {
            @Override
            public void onFinish() {
                listener.onFinish();
            }

            @Override
            public boolean onPreResponse(int statusCode, Map<String, String> headers, long length) {
                return listener.onPreResponse(statusCode, headers, length);
            }

            @Override
            protected void onSuccess(int status, Map<String, String> headers, JSONObject response) {
                HttpResponseDataKind kind = HttpResponseDataKind.HttpRequest;
                kind.setKindCode(1);
                listener.setResponseDataKind(kind);
                listener.onSuccess(response, headers, true);
            }

            @Override
            protected void onFailure(int status, Map<String, String> headers, String responseString, Throwable error) {
                int failureStatus = status;
                // Only the SSL peer case is remapped here; all other errors keep the transport
                // status.
                if (error instanceof javax.net.ssl.SSLPeerUnverifiedException) {
                    failureStatus = -101;
                }
                Logger.error("status = %d", failureStatus);
                Logger.error("responseString = %s", " null");
                Logger.error("error = %s", error);
                Logger.error("headers = null");
                StringBuilder msg = new StringBuilder();
                msg.append("接口请求失败了:\n").append("请求地址:").append(url).append("\n");
                // Logs the address the URL's host resolves to, as returned by NetUtils.
                msg.append("请求IP:").append(NetUtils.getInetAddressByUrl(url))
                        .append("\n");
                msg.append("失败详细信息:\n");
                msg.append("status=").append(failureStatus);
                msg.append("\nresponseString= null");
                msg.append("\nerror=").append(error);
                String headerInfo = "";
                if (headers == null) {
                    headerInfo = "\nheader=null";
                } else {
                    headerInfo = "\nheader=" + headers.toString();
                }
                msg.append(headerInfo);
                Logger.tag("HttpRequestHelper").info(msg.toString());

                listener.onFailure(error, failureStatus, null, 1, headers);
            }
        }, listener.getHeaders(), true, listener.getApiType());
        return handle;
    }
}
