/*
 * Collects a per-request JSON log in a thread-local. It fills in request details before proceeding
 * and, when the call throws, adds DNS, response and stack-trace details and reports them as a stat
 * event. HttpLoggingNetworkInterceptor writes socket and redirect details into the same
 * thread-local object, which works because OkHttp runs the chain of one call on one thread. The
 * thread-local is cleared after every call, success or failure, so a pooled thread starts each
 * request with a fresh log.
 */
package com.m4399.framework.net.okhttp3;

import timber.log.Timber;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.manager.udid.UdidManager;
import com.m4399.framework.models.DnsServerModel;
import com.m4399.framework.net.HttpDns;
import com.m4399.framework.net.NetworkCheckHandler;
import com.m4399.framework.utils.ExceptionUtils;
import com.m4399.framework.utils.IStatEvent;
import com.m4399.framework.utils.JSONUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录和上报请求日志
 */
public class HttpLoggingInterceptor implements Interceptor {

    /**
     * Shared with HttpLoggingNetworkInterceptor; each side creates the object lazily if it is
     * absent.
     */
    public static final ThreadLocal<JSONObject>  THREAD_LOGS = new ThreadLocal<>();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        try{
            logRequest(chain);
            return chain.proceed(chain.request());
        }catch (Throwable e){
            logFailure(chain,e);
            // The original error is rethrown unchanged; errors while logging are swallowed inside
            // logFailure so they cannot replace it.
            throw e;
        }finally {
            THREAD_LOGS.remove();
        }
    }

    private void logRequest(final Interceptor.Chain chain){
        try{
            Request request = chain.request();
            JSONObject jsonObject = getThreadLogs();
            jsonObject.put("udid", UdidManager.getInstance().getUdid());
            jsonObject.put("url",request.url());
            jsonObject.put("log_time",System.currentTimeMillis());
            RequestTag tag = request.tag(RequestTag.class);
            if(tag!=null){
                jsonObject.put("supportHttpDns",tag.isSupportHttpDns());
                jsonObject.put("apiType", tag.getApiType());
            }
            jsonObject.put("requestHeader",headersToJson(request.headers()));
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
            // OkHttp's Headers.get returns the last value of a repeated header, so only that value
            // is recorded for each name.
            JSONUtils.putObject(name, headers.get(name), result);
        }
        return result;
    }
    private void logFailure(Interceptor.Chain chain,Throwable throwable){
        try{
            // checkNetwork can block for seconds; failures that happen while the probe host is
            // unreachable are not reported.
            if(NetworkCheckHandler.checkNetwork() != NetworkCheckHandler.NetWorkKind.HasNet){
                return;
            }
            for(Class clazz:new Class[]{SocketTimeoutException.class , SSLException.class , JSONException.class}){
                // The match is on the exact class, so subclasses such as SSLHandshakeException are
                // still reported.
                if(clazz == throwable.getClass()){
                    return;
                }
            }
            JSONObject jsonObject = getThreadLogs();
            jsonObject.put("dnsType", HttpDns.getInstance().getDnsType());
            Request request = chain.request();
            DnsServerModel serverModel = HttpDns.getInstance().getDnsServerModel(request.url().host());
            if(serverModel!=null){
                jsonObject.put("serverIp",serverModel.toIpStr());
            }
            // Only a ResponseException carries the non-2xx response; reading the body here
            // consumes it.
            if(throwable  instanceof ResponseException){
                Response response = ((ResponseException)throwable).getResponse();
                if(response!=null) {
                    jsonObject.put("code", response.code());
                    jsonObject.put("responseHeader", headersToJson(response.headers()));
                    jsonObject.put("message", response.message());
                    jsonObject.put("body",response.body().string());
                }
            }
            jsonObject.put("error",ExceptionUtils.buildStackTrace(throwable));
            IStatEvent statEvent = BaseApplication.getApplication().getStatEvent();
            if(statEvent!=null){
                Map<String,Object> events = new HashMap<>();
                events.put("http_log",jsonObject);
                events.put("code",1);
                statEvent.onEventLog("http_api_request_monitor",events,true);
            }
        }catch (Throwable e){
            Timber.i(e);
        }
    }

    private JSONObject getThreadLogs(){
        JSONObject logs = THREAD_LOGS.get();
        if(logs == null){
            logs = new JSONObject();
            THREAD_LOGS.set(logs);
        }
        return logs;
    }
}
