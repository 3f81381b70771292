package com.zallemex.story.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.m4399.support.controllers.BaseToolBarActivity;
import com.zallemex.story.R;
import com.zallemex.story.helper.ToolbarHelper;

import org.json.JSONObject;

/**
 * Base of the app's web screens: a toolbar over a WebViewLayout (id web_view_layout) with the
 * "tuerStoryAPI" bridge, an error page with retry, and back through the page history. A subclass
 * either names a page in getStartUrl() or loads its own template.
 */
public abstract class WebViewActivity2 extends BaseToolBarActivity implements WebViewPageListener {

    protected WebViewLayout webViewLayout;
    protected AndroidJavaScriptInterface jsInterface;
    protected WebErrorPageView errorPageView;
    protected boolean isLoading;

    private boolean shownOnce;

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_webview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        webViewLayout = (WebViewLayout) findViewById(R.id.web_view_layout);
        webViewLayout.setDefaultClient();
        webViewLayout.setWebViewPageListener(this);
        errorPageView = new WebErrorPageView(this, v -> retryLoad());
        attachJsInterface(webViewLayout);
        String url = getStartUrl();
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        // The web toolbar: close button, title and the menu container that share buttons go in.
        ToolbarHelper.setupWebViewToolbar(this, getTitleText());
    }

    /**
     * The toolbar title; null leaves it to the subclass.
     */
    protected String getTitleText() {
        return null;
    }

    /**
     * The page to load at start; null when the screen loads its own content.
     */
    protected String getStartUrl() {
        return null;
    }

    /**
     * Whether the page is loaded again each time the screen comes back to the front.
     */
    protected boolean shouldReloadOnResume() {
        return false;
    }

    protected void attachJsInterface(WebViewLayout webViewLayout) {
        jsInterface = new AndroidJavaScriptInterface(webViewLayout, this);
        webViewLayout.addJsInterface(jsInterface, "tuerStoryAPI");
    }

    /**
     * Retry from the error page: the page is loaded again.
     */
    protected void retryLoad() {
        errorPageView.retry(webViewLayout);
        String url = !TextUtils.isEmpty(webViewLayout.getUrl()) ? webViewLayout.getUrl() : getStartUrl();
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        isLoading = true;
        webViewLayout.loadUrl(url);
    }

    /**
     * Tells the page that a share of the transaction started: window.onShareEvent(id).
     */
    public void dispatchJsEvent(String transactionId) {
        JsCallbackUtils.evaluateJs(webViewLayout, "javascript:if(window.onShareEvent){window.onShareEvent("
                + JSONObject.quote(String.valueOf(transactionId)) + ")}");
    }

    protected void goBack() {
        if (webViewLayout != null && webViewLayout.canGoBack()) {
            webViewLayout.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shownOnce && shouldReloadOnResume() && webViewLayout != null && !isLoading) {
            webViewLayout.reload();
        }
        shownOnce = true;
    }

    @Override
    public void onPageStarted(WebViewLayout webViewLayout, String url, Bitmap icon) {
        isLoading = true;
    }

    @Override
    public void onPageFinished(WebViewLayout webViewLayout, String url) {
        isLoading = false;
    }

    @Override
    public void onReceivedError(WebViewLayout webViewLayout, int errorCode, String description, String failingUrl) {
        isLoading = false;
        webViewLayout.hideProgress();
        errorPageView.bindTo(webViewLayout);
        errorPageView.setErrorTip(getString(R.string.web_load_failure));
        errorPageView.show();
    }

    /**
     * http(s) links load in place; other schemes (tel:, app links) go to the system.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebViewLayout webViewLayout, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            timber.log.Timber.w(e);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (webViewLayout != null) {
            webViewLayout.stopLoading();
            webViewLayout.destroy();
        }
        if (jsInterface != null) {
            jsInterface.release();
        }
        super.onDestroy();
    }
}
