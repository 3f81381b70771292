/*
 * Describes one network request, with its URL, method (GET unless set), headers, params, timeout
 * and the form wanted for the result, through setters that return this for chaining. execute()
 * passes the request to its RequestExecutor when one is set. deliverResponse and deliverError
 * forward an outcome to the matching listener and drop it when none is set. finish() detaches the
 * executor and then notifies the finish listener.
 */
package cn.m4399.analy.http;

import android.support.v4.util.ArrayMap;

import app.sdk.internal.net.request.RequestExecutor;
import app.sdk.internal.net.request.ResponseWrapper;

import java.util.Map;

/**
 * 网络请求基类，包含网络请求的URL，请求方法，监听回调以及请求参数
 */
public class HttpRequest<T> {
    public String url;
    /**
     * The method is a free string, and nothing here checks it against known HTTP verbs.
     */
    public String method = "GET";
    public HttpRequest.FinishListener finishListener;
    public HttpRequest.ErrorListener errorListener;
    public HttpRequest.SuccessListener<T> successListener;
    public RequestExecutor executor;
    public boolean canceled = false;
    /**
     * Timeout in milliseconds: 3000, three seconds, unless setTimeoutMs changes it.
     */
    public int timeoutMs = 3000;
    public ResponseType responseType = ResponseType.STRING;

    /**
     * Both maps start empty and mutable, and addParam writes into whatever map params holds, so
     * after setParams it adds to the caller's map.
     */
    public Map<String, String> headers = new ArrayMap<>();
    public Map<String, String> params = new ArrayMap<>();

    public HttpRequest<T> setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public HttpRequest<T> setResponseType(ResponseType responseType) {
        this.responseType = responseType;
        return this;
    }

    public String getUrl() {
        return this.url;
    }

    public HttpRequest<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest<T> setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public String getMethod() {
        return method;
    }

    public HttpRequest<T> setMethod(String method) {
        this.method = method;
        return this;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    public int getTimeoutMs() {
        return this.timeoutMs;
    }

    public ResponseType getResponseType() {
        return this.responseType;
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    /**
     * Only sets the flag, so stopping work in flight depends on code that reads isCanceled.
     */
    public void cancel() {
        this.canceled = true;
    }

    /**
     * Does nothing when no executor is set, including after finish() has cleared it.
     */
    public void execute() {
        if (executor == null) {
            return;
        }
        executor.execute(this);
    }

    /**
     * The executor is cleared before the listener runs, so execute() stays a no-op until
     * setExecutor is called again.
     */
    public void finish() {
        this.executor = null;
        if (this.finishListener != null) {
            this.finishListener.onFinish(this);
        }
    }

    public HttpRequest<T> addParam(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    public HttpRequest<T> setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public HttpRequest<T> setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
        return this;
    }

    public HttpRequest<T> setSuccessListener(SuccessListener<T> successListener) {
        this.successListener = successListener;
        return this;
    }

    public void deliverResponse(ResponseWrapper<T> response) {
        if (successListener != null) {
            successListener.onSuccess(this, response);
        }
    }

    public void deliverError(HttpException exception) {
        if (errorListener != null) {
            errorListener.onError(this, exception);
        }
    }

    public HttpRequest<T> setExecutor(RequestExecutor executor) {
        this.executor = executor;
        return this;
    }

    /** 请求结束时的回调 **/
    public interface FinishListener {
        /**
         * Listeners receive the raw HttpRequest type, so only SuccessListener's response carries
         * the type T.
         */
        void onFinish(HttpRequest request);
    }

    public interface ErrorListener {
        void onError(HttpRequest request, HttpException exception);
    }

    public interface SuccessListener<T> {
        void onSuccess(HttpRequest request, ResponseWrapper<T> response);
    }

    /** 允许请求结果封装的几种方式 **/
    public enum ResponseType {
        STRING, STREAM, BITMAP, BYTES;
    }
}
