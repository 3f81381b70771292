package com.m4399.framework.net;

import java.util.Map;

/**
 * 定义了网络请求过程中的回调方法
 */
public interface ICallBack {

	/**
	 * 当接口返回了数据时回调该方法。
	 *
	 * @param httpCode The status code from the server http response.
	 * @param headers Headers returned by the server with current http response.
	 * @param body Response body as string.
	 */
	void onSuccess(int httpCode, Map<String, String> headers, String body);

	/**
	 * 当接口失败时回调该方法。
	 *
	 * @param errorCode An error code of the failed request.
	 * @param headers Headers returned by the server with current http response.
	 * @param error The error thrown by the client or server.
	 */
	void onFailure(int errorCode, Map<String, String> headers, Throwable error);

	/**
	 * 当Http响应进行处理之前会回调该方法，以决定是否继续处理。
	 *
	 * @param httpCode The status code from the server http response.
	 * @param headers Headers returned by the server with current http response.
	 * @param contentLength Body length in the response from the server.
	 */
    boolean onPreResponse(int httpCode, Map<String, String> headers, long contentLength);

    /**
     * 当下载进度变化时调用。
     *
     * @param currentBytes Current received bytes of the response.
     * @param totalBytes Total size of the response's body.
     */
    void onProgress(long currentBytes, long totalBytes);

    /**
     * 当http请求执行完毕时回调该方法。
     */
    void onFinish();

}
