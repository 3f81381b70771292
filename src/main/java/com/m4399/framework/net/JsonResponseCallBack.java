/*
 * Parses a raw response body on the calling thread, then uses post to deliver either the typed
 * onSuccess or the four-argument onFailure to subclasses. Any outcome that is not a JSONObject
 * ends in onFailure, including an empty body, an array or plain text.
 */
package com.m4399.framework.net;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Json格式回调
 */
public abstract class JsonResponseCallBack extends BaseResponseCallBack {

	@Override
	public void onSuccess(final int status, final Map<String, String> headers, final String responseString) {
		try {
			// Parsing runs before post, so only the callback runs inside the posted Runnable; a
			// JSONException from a body wrapped in braces but malformed is caught below and posted
			// as a failure.
			final Object jsonResponse = parseBody(responseString);
			post(new Runnable() {
				@Override
				public void run() {
					if (jsonResponse instanceof JSONObject) {
						JsonResponseCallBack.this.onSuccess(status, headers, (JSONObject) jsonResponse);
					} else {
						JsonResponseCallBack.this.onFailure(status, headers, responseString, new JSONException("Response cannot be parsed as JSON Object data"));
					}
				}
			});
		} catch (final JSONException ex) {
			post(new Runnable() {
				@Override
				public void run() {
					JsonResponseCallBack.this.onFailure(status, headers, responseString, ex);
				}
			});
		}
	}

	@Override
	public void onFailure(final int httpCode, final Map<String, String> headers, final Throwable error) {
		post(new Runnable() {
			@Override
			public void run() {
				// A transport failure has no body, so responseString is null here.
				JsonResponseCallBack.this.onFailure(httpCode, headers, null, error);
			}
		});
	}

	private Object parseBody(final String body) throws JSONException {
		if (TextUtils.isEmpty(body)) {return null;}

		Object result = null;
		String str = body.trim();
		// Example: " [1] " trims to "[1]" and becomes a JSONArray, which the Runnable above turns
		// into a failure. "{abc" does not end with "}", so it comes back as the plain string.
		if (str.startsWith("{") && str.endsWith("}")
				|| str.startsWith("[") && str.endsWith("]")) {
			result = new JSONTokener(str).nextValue();
		} else if (str.startsWith("\"") && str.endsWith("\"")) {
			result = str.substring(1, str.length() - 1);
		}
		return result != null ? result : str;
	}

	protected abstract void onFailure(final int httpCode, final Map<String, String> headers,
									  final String responseString, final Throwable error);

	protected abstract void onSuccess(final int httpCode, final Map<String, String> headers,
									  final JSONObject rootData);

	@Override
	public void onProgress(long currentBytes, long totalBytes) {

	}

	@Override
	public void onFinish() {

	}
}
