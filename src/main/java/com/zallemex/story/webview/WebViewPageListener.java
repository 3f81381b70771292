package com.zallemex.story.webview;

import android.graphics.Bitmap;

/**
 * Page events of a WebViewLayout, handed on from its WebViewClient.
 */
public interface WebViewPageListener {

    void onPageStarted(WebViewLayout webViewLayout, String url, Bitmap icon);

    void onPageFinished(WebViewLayout webViewLayout, String url);

    default void onReceivedError(WebViewLayout webViewLayout, int errorCode, String description, String failingUrl) {
    }

    /**
     * true = the listener handled the link and the page stays.
     */
    default boolean shouldOverrideUrlLoading(WebViewLayout webViewLayout, String url) {
        return false;
    }
}
