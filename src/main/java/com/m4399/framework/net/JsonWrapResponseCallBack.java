/*
 * Adapts a plain-text HTTP response to a JSON callback shape. The text is wrapped into an
 * envelope, and both success and failure reach the abstract methods on the main thread through
 * post. A transport failure becomes onFailure with a null response string.
 */
package com.m4399.framework.net;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本格式回调：把返回的文本包装成 {"code":100,"message":"","result":{"content":文本}}
 */
public abstract class JsonWrapResponseCallBack extends BaseResponseCallBack {

    @Override
    public void onSuccess(final int status, final Map<String, String> headers, final String responseString) {
        try {
            // A null body becomes an empty content string, so the envelope always holds a string
            // value.
            final JSONObject result = new JSONObject().put("content", responseString == null ? "" : responseString);
            final JSONObject wrap = new JSONObject().put("code", 100).put("message", "").put("result", result);
            post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(status, headers, wrap);
                }
            });
        } catch (final JSONException ex) {
            // Building the envelope fails only with a JSONException; the raw text is then passed
            // to onFailure along with that exception.
            post(new Runnable() {
                @Override
                public void run() {
                    onFailure(status, headers, responseString, ex);
                }
            });
        }
    }

    @Override
    public void onFailure(final int httpCode, final Map<String, String> headers, final Throwable error) {
        post(new Runnable() {
            @Override
            public void run() {
                onFailure(httpCode, headers, null, error);
            }
        });
    }

    protected abstract void onFailure(int httpCode, Map<String, String> headers, String responseString, Throwable error);

    protected abstract void onSuccess(int httpCode, Map<String, String> headers, JSONObject rootData);

    /**
     * Progress and finish events are ignored here; subclasses override these methods to react to
     * them.
     */
    @Override
    public void onProgress(long currentBytes, long totalBytes) {
    }

    @Override
    public void onFinish() {
    }
}
