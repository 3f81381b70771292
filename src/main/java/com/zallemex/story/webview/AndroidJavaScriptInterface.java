package com.zallemex.story.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The page bridge "tuerStoryAPI": hands the data that the screen fetched natively to the local
 * template, which reads it with tuerStoryAPI.getData().
 */
public class AndroidJavaScriptInterface {

    private WebViewLayout webViewLayout;
    private Activity activity;
    private Map<String, Object> data = new HashMap<>();

    public AndroidJavaScriptInterface(WebViewLayout webViewLayout, Activity activity) {
        this.webViewLayout = webViewLayout;
        this.activity = activity;
    }

    public void setData(Map data) {
        this.data = data == null ? new HashMap<>() : new HashMap<String, Object>(data);
    }

    /**
     * The data as one JSON object, e.g. {"code":100,"result":"{...}","msg":""}.
     */
    @JavascriptInterface
    public String getData() {
        return new JSONObject(data).toString();
    }

    public void release() {
        webViewLayout = null;
        activity = null;
        data = new HashMap<>();
    }
}
