/*
 * Holds a request's callbacks plus the per-request state HttpRequestHelper reads and updates:
 * response data kind, cache flags, host-switch flag, headers, retry count, cache key and optional
 * monitor. The data kind starts as NoData, and the helper moves it to Cache or HttpRequest. The
 * helper uses that kind to decide whether cache may still be delivered and which failure code to
 * pass. Subclasses implement the four abstract callbacks, and onPreResponse accepts every response
 * by default.
 */
package com.m4399.framework.net;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

public abstract class HttpResponseListener {
	public abstract void onFinish();

	/**
	 * isNewDataOfCache is false only when the network body equals the body already delivered from
	 * cache.
	 */
	public abstract void onSuccess(JSONObject response, Map<String, String> headers, boolean isNewDataOfCache);

	public abstract void onFailure(Throwable error, int status, String responseString, int code, Map<String, String> headers);

	public abstract void onProgress(long bytesWritten, long totalSize);

	protected boolean onPreResponse(int statusCode, Map<String, String> headers, long length) {
		return true;
	}

	// 是否已经发生了切换域名的操作
	private boolean apiHostChanged = false;
	/**
	 * Never null: it is set to NoData in the constructor, and setResponseDataKind ignores null.
	 */
	private HttpResponseDataKind responseDataKind;
	private boolean readCache;
	// 是否已经加载过缓存
	private boolean cacheLoaded;
	// 获取数据后是否进行重新加载动作
	private boolean reLoadData;
	private final int apiType;
	/**
	 * Retry count that HttpRequestHelper.request passes with each request.
	 */
	private int maxRetry = 3;
	/**
	 * Created lazily by addHeader, so getHeaders returns null until a header is added.
	 */
	private ArrayMap<String, String> headers;

	private ServerAPIHostChangedListener apiHostChangedListener;

	public HttpResponseListener(final int apiType) {
		this.apiType = apiType;
		responseDataKind = HttpResponseDataKind.NoData;
	}

	public void setHostChange(boolean changed) {
		this.apiHostChanged = changed;
	}

	public void setAPIHostChangedListener(ServerAPIHostChangedListener listener) {
		this.apiHostChangedListener = listener;
	}

	public boolean isAPIHostChanged() {
		return apiHostChanged;
	}

	public void notifyAPIHostChanged(String newUrl) {
		if (apiHostChangedListener == null) return;
		
		apiHostChangedListener.notifyAPIHostChanged(newUrl);
	}

	public HttpResponseDataKind getResponseDataKind() {
		return responseDataKind;
	}

	public void setResponseDataKind(HttpResponseDataKind responseDataKind) {
		if (null == responseDataKind) {
			return;
		}
		this.responseDataKind = responseDataKind;
	}

	public boolean getReadCache() {
		return readCache;
	}

	public boolean isLoadedCache() {
		return cacheLoaded;
	}

	public void setIsLoadedCache(boolean loadedCache) {
		this.cacheLoaded = loadedCache;
	}

	public void setReadCache(boolean readCache) {
		this.readCache = readCache;
	}

	public boolean getReLoadData() {
		return reLoadData;
	}

	public void setReLoadData(boolean reLoadData) {
		this.reLoadData = reLoadData;
	}

	public int getApiType() {
		return apiType;
	}

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMaxRetry() {
		return maxRetry;
	}

	public void setMaxRetry(int maxRetry) {
		this.maxRetry = maxRetry;
	}

	public void addHeader(String key, String value) {
		if (headers == null) {
			headers = new ArrayMap<String, String>();
		}
		headers.put(key, value);
	}

	public void addHeader(Map<String, String> headers) {
		if (headers == null || headers.isEmpty()) {
			return;
		}
		if (this.headers == null) {
			this.headers = new ArrayMap<String, String>();
		}
		this.headers.putAll(headers);
	}

	public ArrayMap<String, String> getHeaders() {
		return headers;
	}

	private String cacheKeySuffix;// 缓存key的附加后缀

	/**
	 * Only for apiType 3, with a non-empty mauth header and a custom key, the effective key
	 * becomes the custom key plus "&uniqueKey=" and the mauth value. For example, "list" with
	 * mauth "abc" gives "list&uniqueKey=abc". It builds from the custom key, so repeated calls do
	 * not stack suffixes. It must run after the headers and setHttpCacheKey to have effect.
	 */
	public void generateHttpCacheUniqueKey() {
		this.cacheKeySuffix = null;
		// apiType 为 3 时按登录凭证区别缓存
		if (apiType == 3) {
			if (headers == null) {
				return;
			}
			String mauth = headers.get("mauth");
			if (!TextUtils.isEmpty(mauth)) {
				cacheKeySuffix = String.format("&uniqueKey=%s", mauth);
			}
			// 只在自定义缓存key上添加
			if(!TextUtils.isEmpty(cacheKeySuffix) && !TextUtils.isEmpty(customHttpCacheKey)) {
				httpCacheKey = customHttpCacheKey + cacheKeySuffix;
			}
		}
	}

	private String httpCacheKey;
	/**
	 * Keeps the key exactly as set, so the suffix is always applied to this base. httpCacheKey
	 * holds the key actually used.
	 */
	private String customHttpCacheKey;

	/**
	 * Resets both keys, dropping any suffix from generateHttpCacheUniqueKey until it is called
	 * again.
	 */
	public void setHttpCacheKey(String cacheKey) {
		// 存在自定义缓存key
		this.httpCacheKey = cacheKey;
		this.customHttpCacheKey = cacheKey;
	}

	public String getHttpCacheKey() {
		return httpCacheKey;
	}

	private HttpRequestThresholdMonitor requestMonitor;

	public void setRequestMonitor(HttpRequestThresholdMonitor monitor) {
		this.requestMonitor = monitor;
	}

	public HttpRequestThresholdMonitor getRequestMonitor(){
		return this.requestMonitor;
	}
}
