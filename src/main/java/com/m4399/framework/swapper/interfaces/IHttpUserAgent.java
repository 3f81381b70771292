package com.m4399.framework.swapper.interfaces;

import android.support.v4.util.ArrayMap;

/**
 * http usre agent
 */
public interface IHttpUserAgent {
    /**
     * 获得http请求时，由业务包来提供 http user agent
     */
    public String getHttpRequestAgent();

    /**
     * User agent for download requests, kept separate from getHttpRequestAgent.
     */
    public String getDownloadRequestAgent();

    public ArrayMap<String, String> getHttpRequestHeader();
}
