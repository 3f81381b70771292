/*
 * Adds connection details to the thread-local log owned by HttpLoggingInterceptor after each
 * network round trip. It proceeds first, then appends one socket description per round trip and,
 * for 302 responses, the response headers, so a followed redirect leaves one entry per hop. Errors
 * while logging are swallowed, and exceptions from proceed pass straight through without being
 * logged here.
 */
package com.m4399.framework.net.okhttp3;

import timber.log.Timber;

import com.m4399.framework.utils.JSONUtils;

import java.io.IOException;
import java.net.Proxy;
import java.net.Socket;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取网络连接信息，这部分拦截器只能作为网络拦截器，应用拦截器获取不到相关的信息
 */
public class HttpLoggingNetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        logNetworkInfo(chain,response);
        return response;
    }

    private void logNetworkInfo(Interceptor.Chain chain,Response response){
        try{
            JSONObject jsonObject = getThreadLogs();
            // connection() is non-null only inside a network interceptor, which is why this class
            // must be registered as one.
            Connection connection = chain.connection();
            if(connection!=null){
                Socket socket = connection.socket();
                if(socket!=null){
                    StringBuilder socketInfo = new StringBuilder();
                    socketInfo.append("address:").append(socket.getInetAddress());
                    socketInfo.append(", port:").append(socket.getPort());
                    socketInfo.append(", localAddress:").append(socket.getLocalSocketAddress());
                    Route route = connection.route();
                    if(route!=null){
                        Proxy proxy = route.proxy();
                        if(proxy!=null) {
                            socketInfo.append(", proxy:").append(proxy);
                        }
                    }
                    // The array is created on first use so that later round trips of the same call
                    // append to it.
                    JSONArray jsonArray = jsonObject.optJSONArray("socketInfo");
                    if(jsonArray==null){
                        jsonArray = new JSONArray();
                        jsonObject.put("socketInfo",jsonArray);
                    }
                    jsonArray.put(socketInfo.toString());
                }
            }
            // Only status 302 is recorded; other redirect codes such as 301 or 307 add no entry.
            if(response.code() == 302){
                JSONArray jsonArray = jsonObject.optJSONArray("redirect");
                if(jsonArray==null){
                    jsonArray = new JSONArray();
                    jsonObject.put("redirect",jsonArray);
                }
                jsonArray.put(headersToJson(response.headers()));
            }
        }catch (Throwable e){
            Timber.i(e);
        }
    }

    private JSONObject headersToJson(Headers headers) {
        JSONObject result = new JSONObject();
        if(headers == null){
            return result;
        }
        for (String name : headers.names()) {
            JSONUtils.putObject(name, headers.get(name), result);
        }
        return result;
    }

    private JSONObject getThreadLogs(){
        // Creates the log if the application interceptor has not, but only HttpLoggingInterceptor
        // removes it from the thread.
        JSONObject logs = HttpLoggingInterceptor.THREAD_LOGS.get();
        if(logs == null){
            logs = new JSONObject();
            HttpLoggingInterceptor.THREAD_LOGS.set(logs);
        }
        return logs;
    }
}
