/*
 * Serves as the shared base for HTTP helpers: subclasses set timeouts and retry values in
 * initHttpClient and add common headers, then call doRequestWithAgent or doRequest to send a GET
 * or POST through either OkHttp or the Android Async HTTP library, as chosen by SWITCH_TO_OKHTTP.
 * The OkHttp path builds two clients on its first request, and they differ only in their DNS
 * resolver. Each request picks one of them from its API type, turns the parameter map into a query
 * string, form body or multipart body, and tags the request with its retry count and API type.
 * Results reach the ICallBack as onSuccess or onFailure followed by onFinish; OkHttp responses are
 * first offered to onPreResponse. Each request returns an IHandle that can cancel it and report
 * whether it has finished.
 */
package com.m4399.framework.net;

import timber.log.Timber;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.helpers.HttpHelper;
import com.m4399.framework.net.okhttp3.HttpLoggingInterceptor;
import com.m4399.framework.net.okhttp3.HttpLoggingNetworkInterceptor;
import com.m4399.framework.net.okhttp3.RequestTag;
import com.m4399.framework.net.okhttp3.ResponseException;
import com.m4399.framework.net.okhttp3.RetryInterceptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import org.apache.http.Header;

/**
 * http请求辅助类:提供get、post两种请求
 * 
 */
public abstract class BaseHttpRequestHelper {
    public static final String TAG = "BaseHttpRequestHelper";

    // 控制是否切换请求方式为OkHttp(默认开启)
    public static final Boolean SWITCH_TO_OKHTTP = true;

    private OkHttpClient.Builder okHttpBuilder; // okHttp构建器
    /**
     * Built on the first OkHttp request and used for API types 1 and 2, so it resolves hosts
     * through HttpDns.
     */
    private OkHttpClient okHttpClient; // okHttp客户端
    /**
     * A copy of okHttpClient that differs only in resolving hosts through HttpDnsCompat; it serves
     * every other API type.
     */
    private OkHttpClient okHttpClientCompat; // okHttp客户端(不使用HttpDns)

    /**
     * Created on first use inside doRequestWithAndroidAsyncHttp; until then addHeader and
     * removeHeader only change commonHeaders, and headers added earlier are not copied into the
     * client when it is created.
     */
    private AsyncHttpClient androidAsyncClient; // androidAsync客户端
    /**
     * Read each time an OkHttp request is built, and added before that request's own headers.
     */
    private Map<String, String> commonHeaders = new HashMap<>(); // addHeader添加的header(OkHttp请求使用)

    /**
     * Both clients use this value as the connect timeout in milliseconds; it is read only when a
     * client is first built, so changing it after the first request has no effect on that client.
     */
    protected int mWriteTimeOut = 10 * 1000; // 请求超时时长
    protected int mReadTimeOut = 10 * 1000; // 读取响应超时时长
    /**
     * Only the Async HTTP client reads this, and only when it is above zero; the OkHttp path never
     * reads it.
     */
    protected int mMaxRetry = 0; // 请求失败重试次数
    protected int mRetrySleepTimeMillis = 1500; // 请求失败重试间隔

    // 异步请求队列：默认最多并发请求数为15
    protected Dispatcher mDispatcher = new Dispatcher(new ThreadPoolExecutor(//
            15, 15, 60, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
            Util.threadFactory("OkHttp Dispatcher", false), new ThreadPoolExecutor.DiscardPolicy()));

    /**
     * initHttpClient runs inside this constructor, before any subclass field initializers, so an
     * override sees this class's default timeouts and retry values but not the subclass's own
     * initialized fields.
     */
    protected BaseHttpRequestHelper() {
        initHttpClient();
    }

    /******************************************************************************
     * 公共方法
     ******************************************************************************/

    /**
     * 添加header
     * 
     * @param key
     * @param value
     */
    protected void addHeader(final String key, final String value) {
        // Replaces any earlier value for the key; OkHttp requests built after this call pick up
        // the change.
        commonHeaders.put(key, value);
        if (null != androidAsyncClient) {
            androidAsyncClient.addHeader(key, value);
        }
    }

    /**
     * 去除header
     *
     * @param key
     */
    public void removeHeader(final String key) {
        // Requests already built keep the header; only later ones lose it.
        commonHeaders.remove(key);
        if (null != androidAsyncClient) {
            androidAsyncClient.removeHeader(key);
        }
    }

    /******************************************************************************
     * 协议方法
     ******************************************************************************/

    /**
     * 请求协议方法：设置User-Agent -> doRequest
     *
     * @param callBack 请求回调
     * @return 请求句柄
     */
    final protected IHandle doRequestWithAgent(
            int requestMethodType,
            String url,
            Map<String, Object> postData,
            ICallBack callBack,
            Map<String, String> headers,
            boolean async,
            int retryCount) {
        // User-Agent,设置头部
        String userAgent = BaseApplication.getApplication().getHttpAgent().getHttpRequestAgent();
        // A null map is replaced so that User-Agent can still be set; a non-null map is changed in
        // place, so the caller's map keeps the User-Agent entry and any earlier User-Agent value
        // is overwritten.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put("User-Agent", userAgent);
        // The seven-argument doRequest then chooses between OkHttp and the Async HTTP library by
        // itself.
        return doRequest(requestMethodType, url, postData, callBack, headers, async, retryCount);
    }

    /**
     * 请求协议方法：设置User-Agent -> doRequest
     *
     * @param callBack 请求回调
     * @return 请求句柄
     */
    final protected IHandle doRequestWithAgent(
            int requestMethodType,
            String url,
            Map<String, Object> postData,
            ICallBack callBack,
            Map<String, String> headers,
            boolean async,
            int retryCount,
            int apiType) {
        // User-Agent,设置头部
        String userAgent = BaseApplication.getApplication().getHttpAgent().getHttpRequestAgent();
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put("User-Agent", userAgent);
        // retryCount and apiType reach the OkHttp overload unchanged; the Async HTTP branch
        // receives no apiType.
        if(SWITCH_TO_OKHTTP) {// okHttp支持DNS
            return doRequest(requestMethodType, url, postData, callBack, headers, async, retryCount, apiType);
        } else {
            return doRequestWithAndroidAsyncHttp(requestMethodType, url, postData, callBack, headers, async, retryCount);
        }
    }

    /**
     * 请求协议方法(执行请求)
     *
     * @param callBack 请求回调
     * @return 请求句柄
     */
    final protected IHandle doRequest(
            int requestMethodType,
            final String url,
            final Map<String, Object> postData,
            final ICallBack callBack,
            final Map<String, String> headers,
            final boolean async,
            final int retryCount) {
        if(SWITCH_TO_OKHTTP) {// okHttp支持DNS
            return doRequest(requestMethodType, url, postData, callBack, headers, async, 0, retryCount);
        } else {
            return doRequestWithAndroidAsyncHttp(requestMethodType, url, postData, callBack, headers, async, 0);
        }
    }

    /**
     * 请求协议方法(执行请求)
     *
     * @param callBack 请求回调
     * @return 请求句柄
     */
    final protected IHandle doRequest(
            int requestMethodType,
            final String url,
            final Map<String, Object> postData,
            final ICallBack callBack,
            final Map<String, String> headers,
            final boolean async,
            final int retryCount,
            final int apiType) {
        // 创建OkHttpClient
        if (null == okHttpClient) {
            // Built only on the first OkHttp request: logging runs before retry as application
            // interceptors, HttpDns resolves hosts, and the shared dispatcher has its request cap
            // lifted. That leaves the 15-thread pool and its unbounded queue as the limit on how
            // many calls run at once, with waiting calls kept in that queue.
            okHttpBuilder = new OkHttpClient.Builder();
            // mWriteTimeOut becomes the connect timeout, not a write timeout; OkHttp's write
            // timeout stays at its default.
            okHttpBuilder.connectTimeout(mWriteTimeOut, TimeUnit.MILLISECONDS);
            okHttpBuilder.readTimeout(mReadTimeOut, TimeUnit.MILLISECONDS);
            // 设置日志拦截器
            okHttpBuilder.addInterceptor(new HttpLoggingInterceptor());
            // 设置请求重试
            okHttpBuilder.addInterceptor(new RetryInterceptor());
            // 设置网络日志拦截器
            okHttpBuilder.addNetworkInterceptor(new HttpLoggingNetworkInterceptor());
            // 设置OkHttp支持HttpDns
            okHttpBuilder.dns(HttpDns.getInstance());
            // 自定义固定线程池
            okHttpBuilder.dispatcher(mDispatcher);
            // 把并发请求数上限设到最大
            mDispatcher.setMaxRequests(Integer.MAX_VALUE);
            // 然后创建
            okHttpClient = okHttpBuilder.build();
        }
        // Derived from the built client, so it shares the interceptors, timeouts, dispatcher and
        // connection pool, and changes only the resolver.
        if(null == okHttpClientCompat) {// 创建(不使用HttpDns)
            okHttpClientCompat = okHttpClient.newBuilder().dns(HttpDnsCompat.getInstance()).build();
        }
        // 构造一个请求
        Request.Builder requestBuilder = new Request.Builder();
        // 设置addHeader添加的header
        for (Map.Entry<String, String> header : commonHeaders.entrySet()) {
            // addHeader appends rather than replaces, so a key present both here and in headers is
            // sent twice, with the common value first.
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }
        // 设置header
        if (null != headers && !headers.isEmpty()) {
            String value = "";
            Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String headerKey = iterator.next();
                value = headers.get(headerKey);
                // A null value is sent as an empty header instead of being passed to addHeader.
                if (null == value) {
                    value = "";
                }
                requestBuilder.addHeader(headerKey, value);
            }
        }
        // post请求
        if (requestMethodType == 2) {
            // A requestMethodType of 2 means POST; any other value is sent as a GET with postData
            // in the query string.
            Timber.tag(TAG).d("发起了Post请求，请求地址是：%s", url);
            RequestBody requestBody = null; // 请求体
            if (null != postData && !postData.isEmpty()) {
                // 判断处理是否有File数据,默认没有
                boolean hasFile = false;
                // A single File value anywhere in postData switches the whole body to multipart.
                for (String key : postData.keySet()) {
                    if (postData.get(key) instanceof File) {
                        hasFile = true;
                        break;
                    }
                }

                if (hasFile) {// 存在File数据
                    // file请求参数比较特殊，使用MultipartBody
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    // 设置multipart类型
                    builder.setType(MultipartBody.FORM);
                    // 设置请求参数
                    RequestBody fileRequestBody; // File请求体
                    Object value; // String、File
                    for (String key : postData.keySet()) {
                        value = postData.get(key);
                        if (value instanceof File) {// File类型
                            // Each File is sent as application/octet-stream under its own file
                            // name, and OkHttp reads the file when it writes the body, not here.
                            fileRequestBody = RequestBody.create(//
                                    MediaType.parse("application/octet-stream"),//
                                    (File) value);
                            builder.addFormDataPart(key, ((File) value).getName(), fileRequestBody);
                        } else {
                            // Other values go in as text parts through toString, with null turned
                            // into an empty string.
                            builder.addFormDataPart(key, (value != null ? value.toString() : ""));
                        }
                    }
                    requestBody = builder.build();
                } else {
                    // 设置请求参数
                    FormBody.Builder builder = new FormBody.Builder();
                    // 设置请求参数
                    for (String key : postData.keySet()) {
                        Object value = postData.get(key);
                        // The same toString and null-to-empty rule as in the multipart case, sent
                        // as a urlencoded form.
                        builder.add(key, (value != null ? value.toString() : ""));
                    }
                    requestBody = builder.build();
                }
            } else {// 若参数为空，直接放入空的请求体
                // With no parameters an empty form body is sent, because an OkHttp POST needs a
                // body.
                requestBody = new FormBody.Builder().build();
            }

            requestBuilder.url(url);
            requestBuilder.post(requestBody);
        } else {
            // For a GET, HttpHelper merges the parameters into the URL; the log line below prints
            // the URL without them.
            requestBuilder.url(HttpHelper.getUrlWithQueryString(false, url, postData));
            requestBuilder.get();

            Timber.tag(TAG).d("发起了Get请求，请求地址是：%s", url);
        }

        // The tag is stored under the RequestTag class key, so anything holding the request can
        // read back its retry count, API type and HttpDns flag.
        RequestTag requestTag = new RequestTag();
        requestTag.setRetryCount(retryCount);
        requestTag.setApiType(apiType);
        requestTag.setSupportHttpDns(isHttpDnsApi(apiType));

        // 添加请求标记到请求中
        requestBuilder.tag(RequestTag.class, requestTag);

        // 创建请求
        Request request = requestBuilder.build();
        // 构造请求调用和句柄
        Call call = (isHttpDnsApi(apiType) ? okHttpClient : okHttpClientCompat).newCall(request);
        // API types 1 and 2 use okHttpClient with HttpDns; any other value, for example 0 or 3,
        // uses the compat client. The handle wraps the call before it starts, so cancel works in
        // both modes.
        final HandleImp handle = new HandleImp(call);
        if (async) {
            // 异步执行，立即返回
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (null != callBack) {
                        // A ResponseException carries the HTTP response, so its status code and
                        // headers are reported; any other IOException, such as a timeout, is
                        // reported with code 0 and null headers.
                        if (e instanceof ResponseException) {
                            ResponseException responseException = (ResponseException) e;
                            Response response = responseException.getResponse();
                            callBack.onFailure(//
                                    response.code(), //
                                    responseException.getHandlers(),
                                    e);
                        } else {
                            callBack.onFailure(0, null, e);
                        }
                    }

                    // isFinish is set before onFinish, so a callback that checks the handle
                    // already sees it as finished.
                    handle.isFinish = true;
                    if (null != callBack) {
                        callBack.onFinish();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (null != callBack) {
                        // Header names that repeat collapse to a single entry holding the last
                        // value, because response.header returns the last one; for example, two
                        // Set-Cookie lines leave only the second.
                        HashMap<String, String> responseHeaders = new HashMap<String, String>();
                        int headerSize = response.headers().size();
                        for (int i = 0; i < headerSize; i++) {
                            String key = response.headers().name(i);
                            responseHeaders.put(key, response.header(key, ""));
                        }

                        try {
                            // 回调返回数据
                            long contentLength = -1;
                            // contentLength stays -1 when there is no body; OkHttp also gives -1
                            // when the length is unknown, as with a chunked response.
                            if (response.body() != null) {
                                contentLength = response.body().contentLength();
                            }
                            // onPreResponse decides from the status, headers and length whether to
                            // read the body; a false result still ends in onSuccess, but with an
                            // empty string.
                            boolean isSuccess = callBack.onPreResponse(
                                    response.code(),
                                    responseHeaders,
                                    contentLength);
                            if (isSuccess) {
                                String content = "";
                                if (response.body() != null) {
                                    // string() reads the whole body into memory and then closes
                                    // it.
                                    content = response.body().string();
                                }
                                callBack.onSuccess(response.code(), responseHeaders, content);
                            } else {
                                // 需要关闭流
                                if (response.body() != null) {
                                    // Closing the unread body lets the connection go back to the
                                    // pool.
                                    response.body().close();
                                }
                                callBack.onSuccess(response.code(), responseHeaders, "");
                            }
                        } catch (Exception e) {
                            // If a callback or the body read throws, a failure is reported with
                            // the real status and headers, the request is finished, and the
                            // exception is rethrown to OkHttp. The rethrow skips the finish step
                            // below, so onFinish runs only once, even though onSuccess may already
                            // have run.
                            callBack.onFailure(
                                    response.code(),
                                    responseHeaders, // 确保非空
                                    e);
                            handle.isFinish = true;
                            callBack.onFinish();
                            throw e;
                        }
                    } else if (response.body() != null) {
                        // 需要关闭流
                        response.close();
                    }

                    // Reached on the normal path, including when there is no callback.
                    handle.isFinish = true;
                    if (null != callBack) {
                        callBack.onFinish();
                    }
                }
            });
        } else {
            // Synchronous mode blocks the calling thread for the whole request and runs every
            // callback on it, so the handle is already finished when it is returned.
            try {
                // 同步执行，等待结果
                Response response = call.execute();
                if (null != callBack) {
                    HashMap<String, String> responseHeaders = new HashMap<String, String>();
                    int headerSize = response.headers().size();
                    for (int i = 0; i < headerSize; i++) {
                        String key = response.headers().name(i);
                        responseHeaders.put(key, response.header(key, ""));
                    }

                    // 回调返回数据
                    long contentLength = -1;
                    if (response.body() != null) {
                        contentLength = response.body().contentLength();
                    }
                    boolean isSuccess = callBack.onPreResponse(
                            response.code(),
                            responseHeaders,
                            contentLength);
                    if (isSuccess) {
                        String content = "";
                        if (response.body() != null) {
                            content = response.body().string();
                        }
                        callBack.onSuccess(response.code(), responseHeaders, content);
                    } else {
                        // 需要关闭流
                        if (response.body() != null) {
                            response.body().close();
                        }
                        callBack.onSuccess(response.code(), responseHeaders, "");
                    }
                } else {
                    // 需要关闭流
                    response.close();
                }
            } catch (IOException e) {
                if (null != callBack) {
                    // Unlike the async path, a ResponseException is not unwrapped here, so every
                    // IOException reaches the callback with code 0 and null headers.
                    callBack.onFailure(0, null, e);
                }
                e.printStackTrace();
            } finally {
                // The finally block marks the handle as finished and calls onFinish after success,
                // failure and runtime exceptions alike.
                handle.isFinish = true;
                if (null != callBack) {
                    callBack.onFinish();
                }
            }
        }

        // In async mode the handle comes back while the call is still queued or running.
        return handle;
    }

    /**
     * 请求协议方法(使用AndroidAsyncHttp执行请求)
     *
     * @param callBack 请求回调
     * @return 请求句柄
     */
    final protected IHandle doRequestWithAndroidAsyncHttp(
            int requestMethodType,
            final String url,
            final Map<String, Object> postData,
            final ICallBack callBack,
            final Map<String, String> headers,
            final boolean async,
            final int retryCount) {
        // 创建AndroidAsyncHttpClient
        if (null == androidAsyncClient) {
            // The async flag of the first call fixes the client type: later calls reuse that
            // client whatever their own flag says.
            if (async) {
                androidAsyncClient = new AsyncHttpClient();
            } else {
                androidAsyncClient = new SyncHttpClient();
            }

            // 设置超时时限
            androidAsyncClient.setConnectTimeout(mWriteTimeOut);
            androidAsyncClient.setResponseTimeout(mReadTimeOut);

            // 设置重试次数
            if (mMaxRetry > 0) {
                // Retries and the pause between them apply only when mMaxRetry is above zero.
                androidAsyncClient.setMaxRetriesAndTimeout(mMaxRetry, mRetrySleepTimeMillis);
            }
        }

        // 构造一个请求
        RequestParams params = new RequestParams();

        // 设置请求参数
        if (null != postData && !postData.isEmpty()) {
            for (String key : postData.keySet()) {
                Object value = postData.get(key);
                if (value instanceof File) {
                    try {
                        // A file that can't be opened is logged and left out of the parameters,
                        // and the request is still sent.
                        params.put(key, (File) value);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    params.put(key, value);
                }
            }
        }

        // 设置header
        if (null != headers && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                if (null == value) {
                    value = "";
                }
                // These headers are set on the shared client rather than on this one request, so
                // they stay on later requests through that client until removed.
                androidAsyncClient.addHeader(key, value);
            }
        }

        // 创建请求
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                HashMap<String, String> responseHeaders = new HashMap<String, String>();
                if (null != headers && headers.length > 0) {
                    // A repeated header name keeps its last value, as in the OkHttp path.
                    for (Header header : headers) {
                        responseHeaders.put(header.getName(), header.getValue());
                    }
                }
                callBack.onFailure(statusCode, responseHeaders, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseString) {
                HashMap<String, String> responseHeaders = new HashMap<String, String>();
                if (null != headers && headers.length > 0) {
                    for (Header header : headers) {
                        responseHeaders.put(header.getName(), header.getValue());
                    }
                }
                // This library's callbacks skip onPreResponse, so the whole body is always
                // delivered as text.
                callBack.onSuccess(statusCode, responseHeaders, responseString);
            }

            @Override
            public void onFinish() {
                callBack.onFinish();
            }

        };

        RequestHandle call = null;
        // The same method code as the OkHttp path: 2 means POST and anything else means GET.
        if (requestMethodType == 2) {
            Timber.d("发起了Post请求，请求地址是：%s", url);
            // 发起请求
            call = androidAsyncClient.post(url, params, responseHandler);
        } else {
            Timber.d("发起了Get请求，请求地址是：%s", url);
            // 发起请求
            call = androidAsyncClient.get(url, params, responseHandler);
        }

        return new HandleASHImp(call);
    }

    /******************************************************************************
     * 内部处理方法
     ******************************************************************************/

    /**
     * 判断是否是支持httpDNS的接口
     *
     * @param api 支持httpDNS的接口类型值
     * @return true为支持httpDNS
     */
    private boolean isHttpDnsApi(int api) {
        // For example, api 1 or 2 gives true, while 0, 3 or any other value gives false and
        // selects the client without HttpDns.
        return ((1 == api || 2 == api)) ? true : false;
    }

    /******************************************************************************
     * 扩展方法
     ******************************************************************************/

    /**
     * 初始化HTTP客户端
     */
    abstract protected void initHttpClient();

    /******************************************************************************
     * 内部类
     ******************************************************************************/

    /**
     * Okhttp请求句柄
     */
    static class HandleImp implements IHandle {
        /**
         * Volatile because the OkHttp dispatcher thread writes it while other threads may read
         * isFinished.
         */
        public volatile boolean isFinish = false;
        public Call call;

        public HandleImp(Call call) {
            this.call = call;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // The flag is ignored and true is returned even if the call had already finished; a
            // cancelled OkHttp call reports through onFailure.
            call.cancel();
            return true;
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @Override
        public boolean isFinished() {
            return isFinish;
        }

        @Override
        public boolean isCancelled() {
            return call.isCanceled();
        }
    }

    /**
     * AndroidAsyncHttp请求句柄
     */
    static class HandleASHImp implements IHandle {
        public RequestHandle call;

        public HandleASHImp(RequestHandle call) {
            this.call = call;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Every method forwards to the library's RequestHandle.
            return call.cancel(mayInterruptIfRunning);
        }

        @Override
        public void cancel() {
            // The no-argument form allows a running request to be interrupted.
            call.cancel(true);
        }

        @Override
        public boolean isFinished() {
            return call.isFinished();
        }

        @Override
        public boolean isCancelled() {
            return call.isCancelled();
        }
    }
}
