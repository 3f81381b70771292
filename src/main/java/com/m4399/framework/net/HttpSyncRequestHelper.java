/*
 * Shared singleton that checks a request's arguments, then passes it to the inherited
 * doRequestWithAgent with an adapter callback that turns JSON callbacks into HttpResponseListener
 * calls. The adapter forwards finish and pre-response checks unchanged. It sets a response kind on
 * the listener before reporting success, and logs a detailed diagnostic before reporting failure.
 * The listener also supplies the extra request headers and the API type.
 */
package com.m4399.framework.net;

import android.text.TextUtils;

import timber.log.Timber;

import com.m4399.framework.utils.NetUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 同步请求Http调用辅助类
 */
public class HttpSyncRequestHelper extends BaseHttpRequestHelper{
    private static HttpSyncRequestHelper instance = null;
    
    public static HttpSyncRequestHelper getInstance()
    {
        // Taking the class lock on every call stops two threads from each creating an instance on
        // first use.
        synchronized (HttpSyncRequestHelper.class)
        {
            if (instance == null)
            {
                instance = new HttpSyncRequestHelper();
            }
            return instance;
        }
    }

    public IHandle request(String url, Map<String, Object> queryParam, int method,
            HttpResponseListener listener)
    {
        // Both checks throw before any network work starts, so a bad call never reaches
        // doRequestWithAgent.
        if(TextUtils.isEmpty(url))
        {
            throw new IllegalArgumentException("Illegal URL,should not be empty");
        }
        if(listener == null)
        {
            throw new IllegalArgumentException("Illegal HttpResponseListener,should not be null");
        }
       
		return doRequestWithAgent(method, url, queryParam, new JsonResponseCallBack() {

			@Override
			public void onFinish() {
				listener.onFinish();
			}

			@Override
			public boolean onPreResponse(int statusCode, Map<String, String> headers, long contentLength) {
				return listener.onPreResponse(statusCode, headers, contentLength);
			}

			@Override
			public void onSuccess(int statusCode, Map<String, String> headers, JSONObject rootData) {
				// The kind is set before onSuccess so the listener can read it while handling the
				// data; HttpRequest is a static value, so setting code 1 here changes it for every
				// other holder too.
				HttpResponseDataKind kind = HttpResponseDataKind.HttpRequest;
				kind.setKindCode(1);
				listener.setResponseDataKind(kind);
				listener.onSuccess(rootData, headers, true);
			}

			@Override
			public void onFailure(int statusCode, Map<String, String> headers, String responseString, Throwable error) {
	            Timber.e("status = %d", statusCode);
	            Timber.e("responseString = %s", responseString);
	            Timber.e("error = %s", error);
	            Timber.e("headers = null");

	            StringBuilder m = new StringBuilder();
	            m.append("接口请求失败了:\n");
	            m.append("请求地址:").append(url).append("\n");
	            // The log also carries the address NetUtils reports for the URL, next to the URL
	            // itself.
	            m.append("请求IP:").append(NetUtils.getInetAddressByUrl(url)).append("\n");
	            m.append("失败详细信息:\n");
	            m.append("status=").append(statusCode);
	            m.append("\nresponseString=").append(responseString);
	            m.append("\nerror=").append(error);
	            if(headers != null) {
                    m.append("\nheader=").append(headers.toString());
                }
	            else{
                    m.append("\nheader=").append("null");
                }
	            Timber.d(m.toString());

	            // The listener hears of the failure only after the diagnostic is logged, and the
	            // response body is not passed on.
	            listener.onFailure(error, statusCode, null, 1, headers);
			}

			@Override
			public void onProgress(long totalBytes, long currentBytes) {

			}
		}, listener.getHeaders(),false,listener.getApiType());
		
    }

	@Override
	protected void initHttpClient() {

	}

}
