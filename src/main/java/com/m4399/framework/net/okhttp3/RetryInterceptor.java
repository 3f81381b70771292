/*
 * Repeats a tagged request until it returns a 2xx response or the tag's retry count is used up,
 * waiting 300 ms between attempts. Before each retry it may probe connectivity and ask HttpDns to
 * switch DNS. OkHttp allows proceed to be called more than once only in an application
 * interceptor, which matches the restriction in the class comment.
 */
package com.m4399.framework.net.okhttp3;

import android.os.SystemClock;

import timber.log.Timber;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.net.HttpDns;
import com.m4399.framework.net.NetworkCheckHandler;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求重试，该拦截器只能用在应用拦截器
 */
public class RetryInterceptor implements Interceptor {

    private final long retryDelayMs = 300l;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();
        RequestTag tag = request.tag(RequestTag.class);
        // An untagged request gets a single attempt, and a non-2xx response is returned rather
        // than thrown.
        if(tag==null){
            return chain.proceed(request);
        }
        Response response = null;
        int retryCount = 0;
        NetworkCheckHandler.NetWorkKind connectStatus = NetworkCheckHandler.NetWorkKind.NoNet;
        int maxRetry = tag.getRetryCount();
        boolean isOnline = BaseApplication.getApplication().getStartupConfig().getDefaultEnv().equals("online");

        while (true) {

            try {
                response = chain.proceed(request);
                if(response.isSuccessful()){
                    break;
                }else{
                    throw new ResponseException(response);
                }
            } catch (Exception e) {
                retryCount++;
                // Example with maxRetry 3: failures raise retryCount to 1, 2 and 3 and each
                // retries; the fourth failure makes it 4 and rethrows, so at most four attempts
                // run.
                boolean reTry = retryCount <= maxRetry;
                if (!reTry) {
                    throw e;
                }
                if (e instanceof ResponseException && response != null) {
                    // Closing the failed response frees its connection before the next proceed.
                    response.close();
                }
                //去检测手机是否可用 是否可以连接网络
                if (isOnline && isHttpDnsEnabled() && tag.isSupportHttpDns()) {
                    connectStatus = NetworkCheckHandler.checkNetwork();
                    if (connectStatus == NetworkCheckHandler.NetWorkKind.HasNet) {
                        HttpDns.getInstance().changeDns();
                    }
                }

                SystemClock.sleep(retryDelayMs);
                Timber.tag("RetryInterceptor").d("try time" + retryCount);
            }
        }
        return response;
    }

    private boolean isHttpDnsEnabled(){
        int status = (Integer) Config.getValue(SysConfigKey.OPEN_API_HTTPDNS);
        if(status == 1|| status == 2 || status == 3){
            return true;
        }
        return false;
    }
}
