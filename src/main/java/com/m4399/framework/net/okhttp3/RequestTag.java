/*
 * Per-request options attached as an OkHttp request tag and read by RetryInterceptor and
 * HttpLoggingInterceptor: a retry count, whether HttpDNS switching is allowed, and an API type
 * number.
 */
package com.m4399.framework.net.okhttp3;

public class RequestTag {

    private int retryCount;

    /**
     * 是否支持使用HttpDNS
     */
    private boolean supportHttpDns = true;

    /**
     * 接口类型
     */
    private int apiType ;

    public void setRetryCount(int retryCount){
        this.retryCount = retryCount;
    }
    public int getRetryCount(){
        // A negative count falls back to 3 retries; the default of 0 gives RetryInterceptor only
        // the first attempt.
        if(retryCount < 0){
            return 3;
        }
        return retryCount;
    }

    public boolean isSupportHttpDns() {
        return supportHttpDns;
    }

    public void setSupportHttpDns(boolean supportHttpDns) {
        this.supportHttpDns = supportHttpDns;
    }

    public int getApiType(){
        return apiType;
    }

    public void setApiType(int apiType){
        this.apiType = apiType;
    }
}
