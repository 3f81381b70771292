/*
 * Wraps a non-successful OkHttp Response in an IOException so interceptors can throw it while
 * callers can still read the response and its headers.
 */
package com.m4399.framework.net.okhttp3;

import android.support.v4.util.ArrayMap;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class ResponseException extends IOException {

    private Map<String,String> handlers;

    private Response response;

    public ResponseException(Response response){
        this.response = response;
    }

    public Response getResponse(){
        return response;
    }

    /**
     * The map is created lazily once and refilled from the response on every call. Each value
     * joins all values of that header, each followed by a space, so two Set-Cookie values a and b
     * give "a b ".
     */
    public Map<String,String> getHandlers(){
        if(handlers == null){
            handlers = new ArrayMap<>();
        }
        if(response != null){
            for (String name : response.headers().names()) {
                String value = "";
                List<String> values = response.headers().values(name);
                if (values != null) {
                    for (String tmp : values) {
                        value += tmp;
                        value += " ";
                    }
                }
                handlers.put(name, value);
            }

        }
        return handlers;
    }
}
