package com.zallemex.story.webview;

import android.os.Bundle;

import com.zallemex.story.manager.router.StoryNavigator;

/**
 * A web page (route web/webview/activity/intercept) whose links do not replace it: each http(s)
 * link opens in a new web page once the first page has loaded, so that page stays as it is.
 */
public class InterceptWebActivity extends WebViewActivity {

    @Override
    public boolean shouldOverrideUrlLoading(WebViewLayout webViewLayout, String url) {
        if (!isLoading && url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            Bundle bundle = new Bundle();
            bundle.putString("intent.extra.webview.url", url);
            bundle.putBoolean("intent.extra.webview.client.refresh", false);
            StoryNavigator.getInstance().openWebView(this, bundle);
            return true;
        }
        return super.shouldOverrideUrlLoading(webViewLayout, url);
    }
}
