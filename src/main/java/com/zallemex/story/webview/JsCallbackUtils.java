package com.zallemex.story.webview;

import org.json.JSONObject;

import java.util.Map;

/**
 * Builds and runs calls into a page's JavaScript.
 */
public class JsCallbackUtils {

    /**
     * "javascript:fn({...})": the map goes in as one JSON object.
     */
    public static String buildJsCall(Map map, String function) {
        JSONObject json = map == null ? new JSONObject() : new JSONObject(map);
        return "javascript:" + function + "(" + json.toString() + ")";
    }

    public static void evaluateJs(WebViewLayout webViewLayout, String js) {
        if (webViewLayout == null || js == null) {
            return;
        }
        webViewLayout.post(() -> webViewLayout.evaluateJs(js));
    }
}
