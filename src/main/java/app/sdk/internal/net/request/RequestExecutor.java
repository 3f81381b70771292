package app.sdk.internal.net.request;

import cn.m4399.analy.http.HttpRequest;

/** Runs an HttpRequest and delivers its response or error to the request. */
public interface RequestExecutor {
    void execute(HttpRequest request);
}
