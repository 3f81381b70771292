/*
 * Base class for data sources that fetch JSON from the API server. loadData picks a URL from the
 * API type, collects subclass, region and extra parameters, adds headers and a cache key, and
 * sends the request with an HttpResponseListener built for that call. The listener records where
 * the data came from and ends loading for network responses. It sends body code 100 to
 * parseResponseData, either inline or after a background parse, and sends other codes to captcha
 * or login-invalid events, the static dispatcher, or the caller's onFailure. Server time taken
 * from the first parsed Date header is kept in static fields shared by every instance.
 */
package com.m4399.framework.providers;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import util.log.Logger;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.helpers.HttpHelper;
import com.m4399.framework.helpers.MultiLanguageHelper;
import com.m4399.framework.manager.cache.HttpCacheManager;
import com.m4399.framework.manager.http.HttpFailureApiManager;
import com.m4399.framework.manager.http.HttpThresholdConfigManager;
import com.m4399.framework.manager.rx.RxPublishSubjectManager;
import com.m4399.framework.models.Invoker;
import com.m4399.framework.net.HttpRequestHelper;
import com.m4399.framework.net.HttpResponseDataKind;
import com.m4399.framework.net.HttpResponseListener;
import com.m4399.framework.net.IHandle;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.net.ServerAPIHostChangedListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.ExceptionUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.LoggerUtils;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 网络请求数据源
 */
public abstract class NetworkDataProvider extends BaseDataProvider implements
            ServerAPIHostChangedListener {
    public static final String RESULT_KEY = "result";
    public static final String CODE_KEY = "code";
    public static final String MESSAGE_KEY = "message";
    public static final String MORE_KEY = "more";
    public static final String START_KEY = "startKey";
    public static final String NUM_PER_PAGE_KEY = "n";
    public static final String DEVICEID_KEY = "deviceId";

    /**
     * Paging cursor, overwritten from result.startKey on each code-100 response that carries one.
     */
    private String startKey = "";
    /**
     * 是否从不读取缓存
     */
    protected boolean neverReadCache;

    /**
     * 不带host的请求地址
     */
    protected String urlWithoutHost;

    /**
     * 请求地址
     */
    protected String requestUrl = "";
    /**
     * 该网络请求数据源是否被取消
     */
    private boolean requestCancelled = false;
    /**
     * 额外的key-value参数
     */
    private ArrayMap<String, Object> extraParams;
    /**
     * 请求读取缓存
     */
    private boolean readCache = true;
    /**
     * 上次请求api响应返回的状态码
     */
    protected int apiResponseCode;
    /**
     * 上次请求api响应返回的消息
     */
    protected String apiResponseMessage;
    /**
     * 上次请求api响应返回的数据
     */
    private JSONObject responseContent;
    /**
     * 忽略当前是否正在加载的状态
     */
    private boolean ignoreLoading;
    /**
     * http请求
     */
    protected IHandle mRequestHandle;
    /**
     * 响应headers
     */
    private Map<String, String> responseHeaders;
    /***
     * 数据来源
     */
    private HttpResponseDataKind dataFrom = HttpResponseDataKind.NoData;
    /**
     * 是否从缓存读取数据
     */
    private boolean loadedCache = false;
    /**
     * 服务器获取的数据是否和缓存一致的
     */
    private boolean dataEqualCache = false;

    /**
     * 获取服务器时间时的开机时长
     */
    private static long serverDateElapsedTime;
    /**
     * Static and set at most once, by the first Date header that parses, so it serves all
     * providers for the life of the process.
     */
    private static Date serverDate;

    /**
     * 状态码分发器
     */
    private static IDispatcher responseDispatcher;

    /**
     * 当前请求的缓存key
     */
    private String httpCacheKey;

    public NetworkDataProvider() {
        // Value 1 selects the HTTP path in loadData; useLocalDataSource switches it to 0, which
        // routes loadData to loadLocalData.
        dataSourceMethod = 1;
        closeIgnoreLoading();
    }

    /**
     * 设置状态码分发器
     */
    public static void configDispatch(IDispatcher dispatcher) {
        // Stored statically, so one dispatcher serves every provider, and each call replaces the
        // previous one.
        responseDispatcher = dispatcher;
    }

    /**
     * 获取api响应的返回状态码
     */
    public int getApiResponseCode() {
        return apiResponseCode;
    }

    /**
     * 取消当前的网络请求
     * @return 是否成功取消
     */
    public boolean cancelReuqest() {
        // The flags are reset even when no handle exists yet, so doPreRequest can still cancel a
        // request whose handle arrives after this call.
        dataLoading = false;
        requestCancelled = true;

        if (mRequestHandle != null
                && !mRequestHandle.isCancelled()
                && !mRequestHandle.isFinished()) {
            // Cancels only a live handle; a finished or already cancelled request returns false.
            return mRequestHandle.cancel(true);
        }

        return false;
    }

    /**
     * 忽略当前是否正在加载的状态
     */
    protected void openIgnoreLoading() {
        this.ignoreLoading = true;
    }

    /**
     * 关闭忽略当前是否正在加载的状态
     */
    protected void closeIgnoreLoading() {
        this.ignoreLoading = false;
    }

    /**
     * 监听http请求时间的阀值
     * @return 阀值时间
     */
    protected int getHttpThresholdConfig() {
        return HttpThresholdConfigManager.getInstance().getDefault();
    }

    /**
     * 是否是预览编辑模式
     * @return true 是 / false 否
     */
    protected boolean isPreviewMode(){
        // Only release mode 2 consults the preview flag, which is cast to Boolean, so that config
        // value must hold a Boolean in that mode.
        if(BaseApplication.getApplication().getStartupConfig().getReleaseMode() == 2){
            return (Boolean) Config.getValue(SysConfigKey.IS_PREVIEW_MODE);
        }
        return false;
    }

    /**
     * 是否开启http监听
     */
    protected boolean isMonitorHttpThreshold() {
        return false;
    }

    /**
     * 获取网络数据的来源
     */
    public HttpResponseDataKind getDataFrom(){
        return dataFrom;
    }

    /**
     * 是否读取过缓存
     */
    public boolean isLoadedCache(){
        return loadedCache;
    }

    /**
     * 获取API返回的数据
     */
    public JSONObject getResponseContent() {
        return responseContent;
    }

    /**
     * 设置服务器返回的内容
     * @param responseContent 返回的内容
     */
    public void setResponseContent(JSONObject responseContent) {
        this.responseContent = responseContent;
    }

    /**
     * 请求返回的网络请求响应头
     * @return
     */
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    /*
    * 获取起始startKey
    * @return  "" 正在重新加载
    */
    public String getStartKey() {
        // While reloading, the empty string is returned so the server is asked for the first page,
        // whatever cursor the last page left.
        if(dataReloading){
            return "";
        }
        return startKey;
    }

    /**
     * 重置起始startKey
     * @param startKey
     */
    public void setStartKey(String startKey) {
        this.startKey = startKey;
    }

    /**
     * 服务器返回的数据是否与缓存一致
     */
    public boolean isDataEqualCache() {
        return dataEqualCache;
    }

    /**
     * 数据是否来自缓存
     * @return
     */
    public boolean isCache() {
        // Reflects the last success callback; resetDataFrom sets it back to NoData.
        return dataFrom == HttpResponseDataKind.Cache;
    }

    public String getResopnseMessage() {
        String mess = apiResponseMessage;
        // Never null; a missing message becomes the empty string.
        return mess == null ? "" : mess;
    }

    /**
     * 解析api返回的请求系统时间
     * @param headers 请求api返回的头文件
     */
    private void parseServerDate(Map<String, String> headers){
        // Once a date is known, later responses are not parsed again.
        if (serverDate != null) {
            return;
        }
        if (headers == null) {
            return;
        }

        // The header name is matched case-sensitively against "Date". The loop stops at the first
        // match even if parsing fails, so a bad value leaves serverDate null until a later
        // response.
        for (String headerName : headers.keySet()) {
            //Date
            if ("Date".equals(headerName)) {
                String val = headers.get(headerName);
                if(!TextUtils.isEmpty(val)) {
                    try {
                        // The pattern is the HTTP date form, such as "Tue, 3 Jun 2014 08:00:00
                        // GMT". The English locale lets the day and month names parse whatever the
                        // device language is.
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                        serverDate = sdf.parse(val);
                        // Boot-relative clock time is recorded together with the date, so later
                        // reads can add the elapsed time without depending on the device's wall
                        // clock.
                        serverDateElapsedTime = SystemClock.elapsedRealtime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    /**
     * 返回网络请求系统时间
     */
    public static long getNetworkDateline(){
        if (serverDate != null) {
            // The result is the server time plus the time since it was read. If the server said
            // 1,000,000 ms at elapsed 5,000 and elapsed is now 8,000, this returns 1,003,000.
            // Before any Date is parsed, the device clock is returned.
            long timeBetween = SystemClock.elapsedRealtime() - serverDateElapsedTime;
            return serverDate.getTime() + timeBetween;
        }
        return System.currentTimeMillis();
    }

    /**
     * 设置key-value键值对
     * @param extraParams
     */
    public void setExtraParam(ArrayMap<String, Object> extraParams) {
        // The map is used once: the next loadData copies its non-null entries and then clears this
        // field.
        this.extraParams = extraParams;
    }

    /**
     * 通用的数据请求
     * @param urlPath 具体的api地址
     * @param buildRequestMethod 请求方式
     * @param listener 加载回调
     */
    protected void loadData(String urlPath, final int buildRequestMethod, final ILoadPageEventListener listener) {
        // Kept for subclasses and for the failure paths, which build log text and the saved
        // failure URL from the path without the host.
        urlWithoutHost = urlPath;

        if (dataSourceMethod == 0) {
            loadLocalData(listener);
            return;
        }
        //正在加载时不重复请求
        if (!ignoreLoading && dataLoading) {
            return;
        }
        // 获取接口类型
        int apiType = getApiTypeForcibly();

        // Types 1 and 3 may read cache; types 2, 4 and 5 never do. Any other value leaves
        // neverReadCache as the previous call set it.
        switch (apiType) {
            case 1:
            case 3:
                neverReadCache = false;
                break;
            case 2:
            case 4:
            case 5:
                neverReadCache = true;
                break;
        }
        // 拼接URL
        if (apiType == 5) {
            requestUrl = urlPath;
        } else {
            requestUrl = String.format(Locale.CHINA, "%s/%s", getAPIServerHost(apiType), urlPath);
        }
        String urlWithHost = requestUrl;

        // 设置正在加载状态
        dataLoading = true;
        if (listener != null) {
            listener.onBefore();
        }

        // --- key-value参数 Begin
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The subclass fills a plain ArrayMap. Its values are copied below into a
        // ConcurrentHashMap, which rejects null values, so the copy skips nulls.
        buildRequestParams(requestUrl, params);

        //复制参数
        Map<String, Object> buildRequestParams = new ConcurrentHashMap<>();

        // 类型1、2的接口附加区域码和语言参数
        if (apiType == 1 || apiType == 2) {
            String rebateCode = (String) Config.getValue(SysConfigKey.USER_LAUNCHER_AREA);
            if (!TextUtils.isEmpty(rebateCode)) {
                buildRequestParams.put("mareacode", rebateCode);
            }

            if (MultiLanguageHelper.isThai()) {
                buildRequestParams.put("mlang", "th");
            }
        }

        //复制非空的请求参数
        for (int i = 0; i < params.size(); i++) {
            String key = params.keyAt(i);
            Object value = params.valueAt(i);
            if(value!=null) {
                buildRequestParams.put(key, value);
            }
        }
        //设置额外key-value参数
        if(extraParams !=null){
            for (int i = 0; i < extraParams.size(); i++) {
                if (extraParams.valueAt(i) != null) {
                    buildRequestParams.put(extraParams.keyAt(i), extraParams.valueAt(i));
                }
            }
            // 重置
            extraParams = null;
        }
        // The hook sees only the subclass's own parameters, not the area, language or extra
        // entries, and it runs before the map is cleared.
        onBuildRequestParamsComplete(params);
        params.clear();
        // --- key-value参数 End

        Map<String, Object> myRequestParams = buildRequestParams;
        // 类型1、2的接口将参数拼接进url
        if (apiType == 1 || apiType == 2) {
            // For types 1 and 2 the query is folded into the URL as a file name and the separate
            // parameter map is dropped. The request and the cache key then depend on the URL
            // alone.
            requestUrl = generateCacheFileName(requestUrl, myRequestParams);
            myRequestParams = null;
        }

        isMonitorHttpThreshold();

        // Built fresh for each call and tied to this apiType. Its callbacks capture listener,
        // urlPath and buildRequestParams from this call.
        HttpResponseListener httpResponseListener = new HttpResponseListener(apiType) {

            @Override
            public void onProgress(long max, long progress) {
            }

            @Override
            public void onSuccess(JSONObject content, Map<String, String> headers, boolean changed) {
                // The data source and the changed flag are recorded before any checks, so
                // getDataFrom, isLoadedCache and isDataEqualCache reflect even responses that are
                // not parsed further.
                dataFrom = getResponseDataKind();
                loadedCache = isLoadedCache();
                dataEqualCache = !changed;//取反

                responseHeaders = headers;
                //标记数据加载成功
                if (getResponseDataKind() == HttpResponseDataKind.HttpRequest) {
                    dataLoading = false;
                    dataLoaded = true;

                    // 解析请求系统时间
                    if (BaseApplication.getApplication().getServerHostManager().isDynamicApi(apiType)) {
                        parseServerDate(headers);
                    }
                }

                onResponseSuccess();

                // When content is unchanged and forced update is off, no parsing happens and the
                // caller's listener is not called, though onResponseSuccess already ran.
                if (!isForceUpdateUI() && !changed) {
                    return;
                }

                try {
                    // --- 根据返回数据进行业务处理
                    NetworkDataProvider.this.apiResponseCode = JSONUtils.getInt(CODE_KEY, content);

                    // 是否由分发器处理该状态码
                    boolean isDispatch = false;
                    if (responseDispatcher != null && responseDispatcher.isDispatch(apiResponseCode)) {
                        isDispatch = true;
                    }
                    // The code/result/message envelope is parsed unless the subclass asks for
                    // whole-JSON parsing. A code the dispatcher claims forces envelope handling
                    // even then.
                    if (!isAnyJsonResolvable() || isDispatch) {
                        JSONObject jsonObject = JSONUtils.getJSONObject(RESULT_KEY, content);

                        // 错误信息
                        apiResponseMessage = JSONUtils.getString(MESSAGE_KEY, content);

                        // Code 100 is the success status; every other code takes the failure
                        // branch below.
                        if (apiResponseCode == 100) {
                            // 正常状态

                            if (jsonObject != null) {

                                // 是否有更多
                                if (jsonObject.has(MORE_KEY)) {
                                    // haveMore becomes true only when more equals 1; any other
                                    // number sets it false.
                                    haveMore = jsonObject.getInt(MORE_KEY) == 1;
                                }

                                // 设置起始索引
                                if (jsonObject.has(START_KEY)) {
                                    startKey = jsonObject.getString(START_KEY);
                                }

                            }

                            // Stored data is cleared before parsing when this network response
                            // replaces data that may have come from cache, or during a reload. In
                            // other cases new pages are appended to existing data.
                            boolean isLoadCache = getReadCache()
                                    && getResponseDataKind() == HttpResponseDataKind.HttpRequest;

                            if (isLoadCache || getReLoadData()) {
                                clearAllData();
                            }

                            responseContent = jsonObject;
                            if (isEnableAsyncParseData()) {
                                // dataLoading stays true until the main-thread step finishes. This
                                // keeps new loadData calls out while the background parse runs.
                                dataLoading = true;
                                final JSONObject asyncContent = jsonObject;
                                Observable.create(new Observable.OnSubscribe<JSONObject>() {
                                                      @Override
                                                      public void call(Subscriber<? super JSONObject> subscriber) {
                                                          // The background parse holds the provider's monitor,
                                                          // so two async parses of the same provider do not
                                                          // overlap.
                                                          synchronized (NetworkDataProvider.this) {
                                                              asyncParseResponseData(asyncContent);
                                                          }
                                                          subscriber.onNext(asyncContent);
                                                      }
                                }).subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<JSONObject>() {
                                            @Override
                                            public void call(JSONObject o) {
                                                // The main-thread step parses responseContent as it
                                                // is at that moment, which a later response may
                                                // already have replaced.
                                                parseResponseData(responseContent);
                                                dataLoading = false;
                                                if(listener!=null){
                                                    listener.onSuccess();
                                                }
                                            }
                                        });
                            } else {
                                parseResponseData(responseContent);

                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                        } else {
                            // Code 500601 posts the provider, listener, captchaId and captchaUrl
                            // on the captcha RxBus tag. Handling then continues into the failure
                            // path below.
                            if(apiResponseCode == 500601){
                                String captchaId = JSONUtils.getString("captchaId", jsonObject);
                                String captchaUrl = JSONUtils.getString("captchaUrl", jsonObject);
                                //发送事件
                                ArrayMap<String, Object> params = new ArrayMap<>();
                                params.put("provider", NetworkDataProvider.this);
                                params.put("listener", listener);
                                params.put("captchaId", captchaId);
                                params.put("captchaUrl", captchaUrl);
                                RxBus.get().post("tag.common.captcha.dialog", params);
                            }else if (apiResponseCode == 799) {
                                // 判断是否需要弹出提示
                                if (isLoginInvalidAlert()) {

                                    try {
                                        // A failure to publish is only printed, so the debug log
                                        // and failure callback still run.
                                        RxPublishSubjectManager.getInstance().sendPublishSubject(
                                                "loginInvalid",
                                                apiResponseMessage,
                                                BaseApplication.getApplication().getLoginInvalidObserver());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // 写入调试日志
                                    if(BaseApplication.getApplication().getStartupConfig().isWriteLog()) {
                                        String startLoggerInfo = "接口请求失败了:\n请求地址:" + urlPath + "\n";

                                        startLoggerInfo += "失败详细信息:\n";

                                        startLoggerInfo += "status=" + apiResponseCode;

                                        startLoggerInfo += "\nresponseString=" + apiResponseMessage;

                                        if (getHeaders() != null) {
                                            startLoggerInfo += "\nheader=" + getLogSafeHeaders(getHeaders());
                                        } else {
                                            startLoggerInfo += "\nheader=" + null;
                                        }
                                        LoggerUtils.writeDebugLog(startLoggerInfo);
                                    }
                                }
                            }

                            // 失败类型
                            int failure = 1;
                            switch (getResponseDataKind()) {
                                case HttpRequest:
                                    if (getResponseDataKind().getKindCode() == 1) {
                                        failure = 1;
                                    }
                                    if (getResponseDataKind().getKindCode() == 2) {
                                        failure = 0;
                                    }
                                    break;
                            }

                            if (responseDispatcher != null && responseDispatcher.isDispatch(apiResponseCode)) {
                                Invoker invoker = null;
                                // The signature sought is onFailure(Throwable, int, String, int,
                                // JSONObject). getDeclaredMethod finds it only when the listener's
                                // own class declares it; an inherited method is not found and the
                                // invoker stays null.
                                Class<?>[] typs = new Class[]{
                                        Throwable.class,
                                        int.class,
                                        String.class,
                                        int.class,
                                        JSONObject.class
                                };

                                Object[] args = new Object[]{
                                        null,
                                        apiResponseCode,
                                        null,
                                        failure,
                                        null
                                };

                                if (listener != null) {
                                    try {
                                        Method failureMethod = listener.getClass().getDeclaredMethod(
                                                "onFailure", typs);

                                        invoker = new Invoker(failureMethod, listener, args);
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // When the dispatcher reports it handled the code, the caller's
                                // onFailure is skipped.
                                if (responseDispatcher.dispatch(apiResponseCode, NetworkDataProvider.this, listener, jsonObject, invoker)) {
                                    return;
                                }
                            }

                            if (listener != null) {
                                listener.onFailure(null, apiResponseCode, apiResponseMessage, failure, jsonObject);
                            }
                        }
                    } else {
                        //非该业务格式情况下，直接使用整个返回数据
                        if (getReadCache() && getResponseDataKind() == HttpResponseDataKind.HttpRequest
                                || getReLoadData()) {
                            clearAllData();
                        }

                        responseContent = content;
                        if (isEnableAsyncParseData()) {
                            dataLoading = true;
                            final JSONObject asyncContent = content;
                            Observable.create(new Observable.OnSubscribe<List>() {
                                @Override
                                public void call(Subscriber<? super List> subscriber) {
                                    synchronized (NetworkDataProvider.this) {
                                        // Here the background result is passed to syncResponseData
                                        // on the main thread, rather than calling
                                        // parseResponseData as the envelope path does.
                                        subscriber.onNext(asyncParseResponseData(asyncContent));
                                    }
                                }
                            }).subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<List>() {
                                        @Override
                                        public void call(List list) {
                                            syncResponseData(list);
                                            dataLoading = false;
                                            if (listener != null) {
                                                listener.onSuccess();
                                            }
                                        }
                                    });
                        } else {
                            parseResponseData(responseContent);

                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    }
                }catch (JSONException e){
                    // A malformed network body reports code -2 with failure mode 1. A malformed
                    // cache body is rethrown instead.
                    if (getResponseDataKind() == HttpResponseDataKind.HttpRequest) {
                        if (listener != null) {
                            listener.onFailure(
                                    null,
                                    -2,
                                    null,
                                    1,
                                    null);
                        }
                    } else if (getResponseDataKind() == HttpResponseDataKind.Cache) {
                        ExceptionUtils.throwActualException(e);
                    }
                }
            }

            @Override
            public void onFailure(Throwable tr, int status, String responseString, int failureMode,
                                  Map<String, String> headers) {
                // Loading ends and the data counts as loaded even on failure, so a new loadData
                // call is accepted.
                dataLoading = false;
                dataLoaded = true;

                responseHeaders = headers;

                //loadOnListener failed
                if(listener !=null) {
                    // The caller is told first; the failure bookkeeping below runs afterwards.
                    listener.onFailure(tr, status, responseString, failureMode, null);
                }

                boolean isCacheFailureRequest = isCacheFailureRequest();

                // failed request to cache
                if (isCacheFailureRequest && tr != null) {
                    if (status == 0) {
                        // Status 0 saves the full URL with query, the method and the API type for
                        // later handling.
                        HttpFailureApiManager.getInstance().saveFailureApi(
                                HttpHelper.getUrlWithQueryString(false, urlPath, buildRequestParams),
                                buildRequestMethod, apiType);

                    } else if (status == 400) {
                        String startLoggerInfo = "接口请求失败了:\n请求地址=" + urlPath + "\n";

                        startLoggerInfo += "失败详细信息:\n";

                        startLoggerInfo += "status=" + status;

                        startLoggerInfo += "\nresponseString=" + responseString;

                        if (getHeaders() == null) {
                            startLoggerInfo += "\nheader=null";
                        } else {
                            String headerString = getLogSafeHeaders(getHeaders());

                            // The masked header string is split on commas into one line per
                            // header. Later entries keep the leading space from the ", "
                            // separator.
                            String[] array = headerString.replace("{", "").replace("}", "").split(",");

                            for (int i = 0, len = array.length; i < len; i++) {
                                startLoggerInfo += "\n" + array[i];
                            }

                            // The report is stored only when headers exist; with no headers the
                            // text is built but not saved.
                            Config.setValue(SysConfigKey.HTTP_ERROR_HEADER, startLoggerInfo);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // Clears the reload flag after every request, whether it succeeded or failed.
                dataReloading = false;
            }

            @Override
            protected boolean onPreResponse(int statusCode, Map<String, String> headers, long responseSize) {
                // Delegates to the overridable hook; the default returns true for every response.
                return NetworkDataProvider.this.onPreResponse(statusCode, headers, responseSize);
            }

        };

        // Cache is read only when the type allows it and the provider holds no data yet, so a
        // provider that already has data always goes to the network.
        readCache = !neverReadCache && isEmpty();// 如果当前为空数据，则尝试读取缓存

        httpResponseListener.setReadCache(readCache);
        httpResponseListener.setReLoadData(dataReloading);
        httpResponseListener.setResponseDataKind(dataFrom);
        httpResponseListener.setAPIHostChangedListener(this);
        // Uses requestUrl after any folding for types 1 and 2, so the listener sees the same URL
        // that is sent.
        httpResponseListener.setUrl(requestUrl);

        // 设置缓存唯一值
        //url + 请求参数的拼接
        String cacheKey = generateCacheKey(requestUrl, myRequestParams);
        httpResponseListener.setHttpCacheKey(cacheKey);

        // 设置重连
        httpResponseListener.setMaxRetry(maxRetry());

        // 在handle中添加默认的头
        buildRequestHeader(httpResponseListener);

        // 构建完成
        onBuildHeaderComplete(httpResponseListener.getHeaders());

        Logger.debug("buildRequestMethod=%s", buildRequestMethod);

        if (myRequestParams != null) {
            Logger.debug("buildRequestParams=%s", myRequestParams.toString());
        }
        Logger.debug("buildRequestUrl=%s", requestUrl);
        Logger.debug("buildRequestNeedReadCache=%s", httpResponseListener.getReadCache());

        httpResponseListener.setRequestMonitor(null);
        //-----------------------------------------------------
        // 执行接口
        requestCancelled = false;
        doPreRequest(requestUrl, myRequestParams, buildRequestMethod, httpResponseListener);
    }

    /**
     * 发起请求，并检查请求提前取消的情况
     */
    protected void doPreRequest(String url, Map<String, Object> params, int method, HttpResponseListener listener) {
        // The handle is assigned only after doRequest returns. A cancelReuqest in the meantime
        // finds no live handle, so the flag is checked again here.
        mRequestHandle = doRequest(requestUrl, params, method, listener);

        // 检查请求提前取消的情况
        if (requestCancelled) {
            mRequestHandle.cancel(true);
        }
    }

    /**
     * 发起http请求
     */
    protected IHandle doRequest(String url, Map<String, Object> params, int method, HttpResponseListener listener) {
        // Override point that sends the request; the default uses the shared HttpRequestHelper.
        return HttpRequestHelper.getInstance().request(url, params, method, listener);
    }

    /**
     * 将请求参数拼接成以.html结尾的地址
     */
    private String generateCacheFileName(String url, Map<String, Object> params) {
        // Query characters are turned into file-name characters. If the joined string is
        // "h/list.html?id=3&p=2", it becomes "h/list.htmlid-3-p-2"; that does not end in ".html",
        // so the inner ".html" becomes "-" and the result is "h/list-id-3-p-2.html".
        String fileName = HttpHelper.getUrlWithQueryString(false, url, params)
                .replace("?", "").replace("=", "-").replace("&", "-");
        return !fileName.endsWith(".html") ? fileName.replace(".html", "-") + ".html" : fileName;
    }

    /**
     * 用于日志输出的请求头，隐藏登录凭证
     */
    private static String getLogSafeHeaders(ArrayMap<String, String> headers) {
        // Builds the same "{k=v, k=v}" layout that the failure log splits apart. The values of
        // mauth, mauthcode and pauth are replaced by "***"; for example {ua=x, mauth=abc} prints
        // "{ua=x, mauth=***}".
        StringBuilder builder = new StringBuilder("{");
        for (int i = 0; i < headers.size(); i++) {
            String key = headers.keyAt(i);
            boolean isAuth = "mauth".equals(key) || "mauthcode".equals(key) || "pauth".equals(key);
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(key).append('=').append(isAuth ? "***" : headers.valueAt(i));
        }
        return builder.append('}').toString();
    }

    /**
     * 构造请求参数
     */
    protected abstract void buildRequestParams(String urlWithoutHost,
                                               ArrayMap params);

    /**
     * 请求参数构造完成回调
     */
    protected void onBuildRequestParamsComplete(ArrayMap<String,Object> params) {
    }

    /**
     * 构造请求头信息，并生成缓存key
     */
    protected void buildRequestHeader(HttpResponseListener req) {

        // 预览模式头
        if(isPreviewMode()){
            // The editor header is sent only when isPreviewMode is true, which requires release
            // mode 2.
            req.addHeader("dmode", "editor");
        }

        getApiType();

        // 构造http请求头
        req.addHeader(BaseApplication.getApplication().getHttpAgent().getHttpRequestHeader());

        // The manual token and auth code are added only as a pair; if either is empty, neither is
        // set.
        String manualToken = getManualLoginToken();
        String manualAuthCode = getManualLoginAuthCode();
        if (!TextUtils.isEmpty(manualToken) && !TextUtils.isEmpty(manualAuthCode)) {
            req.getHeaders().put("mauth", manualToken);
            req.getHeaders().put("mauthcode", manualAuthCode);
        }
        String manualPauth = getManualLoginPauth();
        if (!TextUtils.isEmpty(manualPauth)) {
            req.getHeaders().put("pauth", manualPauth);
        }

        // 区域码
        String rebateCode =  (String) Config.getValue(SysConfigKey.USER_LAUNCHER_AREA);
        if(!TextUtils.isEmpty(rebateCode)){
            req.getHeaders().put("mareacode", rebateCode);
        }

        // 处理自定义头
        String customHeader = (String) Config.getValue(SysConfigKey.USER_CUSTOM_REQUEST_HEADERS);
        if(!TextUtils.isEmpty(customHeader)){
            JSONObject jsonObject = JSONUtils.parseJSONObjectFromString(customHeader);
            if(jsonObject.length() != 0 ){
                //遍历jsonObject数据，添加到请求头
                Iterator<String> it = jsonObject.keys();
                while(it.hasNext()){
                    String key = it.next();
                    try {
                        String value=jsonObject.getString(key);
                        req.getHeaders().put(key,value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs after every header is in place. The key is stored so updateCacheData can find this
        // request's cache entry.
        req.generateHttpCacheUniqueKey();
        httpCacheKey = req.getHttpCacheKey();
    }

    /**
     * 开始重新加载时重置状态
     */
    @Override
    protected void notifyBeginReloading() {
        // Besides the base reset, paging is reopened and the cache flags are cleared for the new
        // first page.
        super.notifyBeginReloading();
        haveMore = true;
        loadedCache = false;
        dataEqualCache = false;
    }

    /**
     * 加载本地数据
     */
    public void loadLocalData(final ILoadPageEventListener listener) {
        if (listener != null) {
            listener.onBefore();
        }
        // Local parsing runs off the main thread; success is reported on the main thread. This
        // path does not touch dataLoading.
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... voids) {
                parseLocalResponseData();
                return null;
            }

            @Override
            protected void onPostExecute(Object[] result) {
                dataLoaded = true;
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }.execute();
    }

    /**
     * 获取接口类型对应的服务器地址
     */
    protected synchronized String getAPIServerHost(int apiType) {
        // Synchronized on the provider; the host comes from the application's server host manager
        // for the given type.
        return BaseApplication.getApplication().getServerHostManager().getApiServerHost(apiType);
    }

    public void useLocalDataSource() {
        dataSourceMethod = 0;
    }

    public void useHttpDataSource() {
        dataSourceMethod = 1;
    }

    /**
     * 请求头构造完成回调
     */
    protected void onBuildHeaderComplete(ArrayMap<String, String> requestContext) {
    }

    /**
     * 手动登陆标志
     */
    protected String getManualLoginToken() {
        return "";
    }

    /**
     * 手动登陆标志
     */
    protected String getManualLoginAuthCode() {
        return "";
    }

    /**
     * 手动Pauth标志
     */
    protected String getManualLoginPauth() {
        return "";
    }

    /**
     * 请求接口类型
     */
    protected abstract int getApiType();

    /**
     * 获取API接口请求类型，预览模式下强制使用类型4
     * @return apiType
     */
    protected int getApiTypeForcibly() {
        // In preview mode every type except 5 is forced to 4. For example, type 1 becomes 4 and
        // never reads cache, while type 5 keeps its full URL.
        if (isPreviewMode()) {
            if(getApiType() != 5) {
                return 4;
            }
            return getApiType();
        }else {
            return getApiType();
        }
    }

    /**
     * 请求失败时是否保存失败的请求
     */
    protected boolean isCacheFailureRequest() {
        return false;
    }

    /**
     * 登录失效时是否发出提示
     */
    protected boolean isLoginInvalidAlert() {
        return true;
    }

    /**
     * 是否直接解析整个返回数据
     */
    protected boolean isAnyJsonResolvable() {
        return false;
    }

    /**
     * 是否启用异步解析数据
     */
    protected boolean isEnableAsyncParseData() {
        return false;
    }

    /**
     * 数据未变化时是否仍更新界面
     */
    protected boolean isForceUpdateUI() {
        return false;
    }

    protected boolean isRequestHaveLoading() {
        return false;
    }

    /**
     * 响应预处理
     */
    protected boolean onPreResponse(int statusCode, Map<String, String> headers, long responseSize) {
        return true;
    }

    @Override
    public void notifyAPIHostChanged(String requestUrl) {
        // Called by the listener when the host changes, so requestUrl follows the new host.
        this.requestUrl = requestUrl;
    }

    /**
     * 生成缓存key
     */
    protected String generateCacheKey(String url, Map<String, Object> params) {
        // The boolean passed here differs from the one used for file names and threshold reports.
        return HttpHelper.getUrlWithQueryString(true, url, params);
    }

    /**
     * 将键值写入当前请求的缓存数据
     */
    public void updateCacheData(final HashMap<String,Object> map) {
        // No-op until a request has built headers and stored a cache key.
        if(TextUtils.isEmpty(httpCacheKey)){
            return ;
        }
        Observable<Object> observable = Observable.just(null);
        // The cache read, merge and write run on the IO scheduler. If no cache exists for the key,
        // nothing is written.
        observable.observeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object s) {
                        String cacheData =HttpCacheManager.getInstance().getCache(httpCacheKey);
                        if(TextUtils.isEmpty(cacheData)){
                            return ;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(cacheData);
                            // Each map entry is put at the top level of the cached JSON and
                            // replaces an existing value with the same key.
                            for (String key : map.keySet()) {
                                Object value = map.get(key);
                                jsonObject.put(key , value);
                            }
                            HttpCacheManager.getInstance().syncSaveCacheBy(httpCacheKey,jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 重置数据来源
     */
    public void resetDataFrom() {
        // Returns the source to NoData; loadData hands this value to the next listener.
        dataFrom = HttpResponseDataKind.NoData;
    }

    /***
     * 缓存时间（秒）
     */
    protected long cacheTimeInSeconds(){
        return 0;
    }

    /**
     * 解析返回数据
     */
    protected abstract void parseResponseData(JSONObject content);

    /**
     * 异步解析数据，需开启{@link #isEnableAsyncParseData()}
     */
    protected List asyncParseResponseData(JSONObject data){
        return null;
    }

    /**
     * 异步解析完成后在主线程同步数据
     */
    protected void syncResponseData(List list) {}

    /**
     * 解析本地数据
     */
    protected void parseLocalResponseData() {}

    protected void onResponseSuccess(){}

    protected int maxRetry(){
        // Passed to the listener's setMaxRetry on each loadData call; subclasses can raise or
        // lower it.
        return 3;
    }
}
