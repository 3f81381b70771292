/*
 * Hosts a StoryWebView with a horizontal ProgressBar stacked over it in a FrameLayout, and hands
 * navigation, load and error callbacks to one WebViewPageListener. The constructor builds both
 * views and applies the WebView settings through init. The callbacks only take effect once
 * setDefaultClient installs the WebViewClient and WebChromeClient. The listener may be set before
 * or after that, because each callback reads the field when it fires. Both clients share the
 * progress bar: a page start shows it at 10, progress updates move it, and a finish, a main-frame
 * error or progress 100 hides it.
 */
package com.zallemex.story.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin progress bar on top. Page events go to the WebViewPageListener once
 * setDefaultClient has been called.
 */
public class WebViewLayout extends FrameLayout {

    /**
     * Created once in the constructor and never replaced, so getWebView hands out the same
     * instance for the whole life of this view.
     */
    private StoryWebView webView;
    private ProgressBar progressBar;
    /**
     * Null until setWebViewPageListener is called, and null again after destroy; every callback
     * checks it, so pages load normally with no listener.
     */
    private WebViewPageListener pageListener;
    /**
     * Makes init apply the settings only once; the constructor already calls init, so any later
     * public call returns at once.
     */
    private boolean initialized;

    public WebViewLayout(Context context) {
        this(context, null);
    }

    public WebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new StoryWebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // onProgressChanged reports values from 0 to 100, which matches this maximum.
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        // Added after the WebView, so the FrameLayout draws the bar over the top edge of the page;
        // the height is 3 dp in pixels with the fraction cut off, e.g. density 1.5 gives 4.5 and
        // so 4 px.
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (3 * getResources().getDisplayMetrics().density)));
        init();
    }

    /**
     * Turns on JavaScript and DOM storage; safe to call more than once.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        // The mixed-content setting exists only from Lollipop on, so older releases keep their
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * Routes the page's load events and progress to the listener and the progress bar.
     */
    public void setDefaultClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no listener, or with a listener that answers false, the WebView loads the
                // link itself.
                return pageListener != null && pageListener.shouldOverrideUrlLoading(WebViewLayout.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown before the listener is told, so a listener that changes the bar
                // in this callback has the last word.
                showProgress();
                if (pageListener != null) {
                    pageListener.onPageStarted(WebViewLayout.this, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
                if (pageListener != null) {
                    pageListener.onPageFinished(WebViewLayout.this, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The bar is hidden on an error too, because a failed page may never report
                // progress 100.
                hideProgress();
                if (pageListener != null) {
                    pageListener.onReceivedError(WebViewLayout.this, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the main page counts as a page error; a missing image does not.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                    // Overriding this variant replaces WebViewClient's default, which hands
                    // main-frame errors to the older callback; this call keeps that routing, so
                    // the listener gets one error per failed main page. Before Marshmallow the
                    // check fails, and the system calls the older callback directly.
                    onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reaching 100 hides the bar even if onPageFinished has not arrived yet.
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    hideProgress();
                }
            }
        });
    }

    public void setWebViewPageListener(WebViewPageListener listener) {
        pageListener = listener;
    }

    public StoryWebView getWebView() {
        return webView;
    }

    @SuppressLint("JavascriptInterface")
    public void addJsInterface(Object jsInterface, String name) {
        webView.addJavascriptInterface(jsInterface, name);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadData(String data, String mimeType, String encoding) {
        webView.loadData(data, mimeType, encoding);
    }

    public void reload() {
        webView.reload();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void evaluateJs(String js) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // evaluateJavascript takes bare script, so a leading javascript: prefix is cut off;
            // e.g. "javascript:f()" runs as "f()". The result callback is null, so any return
            // value is dropped.
            webView.evaluateJavascript(js.startsWith("javascript:") ? js.substring("javascript:".length()) : js, null);
        } else {
            // Before KitKat the string is loaded as a URL, so here it needs its javascript: prefix
            // to run as script.
            webView.loadUrl(js);
        }
    }

    public void showProgress() {
        // Starting at 10 shows a visible sliver of progress before the first progress callback
        // arrives.
        progressBar.setProgress(10);
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    public void destroy() {
        // The listener is dropped first, so no callback reaches it while the WebView is being torn
        // down.
        pageListener = null;
        removeView(webView);
        webView.destroy();
    }

    /**
     * A WebView that can leave its touches to the parent, for a page shown inside a scrolling
     * screen.
     */
    public static class StoryWebView extends WebView {

        /**
         * True by default, so touches behave as in a plain WebView until
         * setIsDoSuperTouchEvent(false) is called.
         */
        private boolean doSuperTouchEvent = true;

        public StoryWebView(Context context) {
            super(context);
        }

        public void setIsDoSuperTouchEvent(boolean doSuperTouchEvent) {
            this.doSuperTouchEvent = doSuperTouchEvent;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The WebView handles the event first, and that can ask the parent not to intercept;
            // while the flag is off, the call below undoes that request on every event.
            boolean handled = super.onTouchEvent(event);
            if (!doSuperTouchEvent && getParent() != null) {
                // Taps still reach the page; the scrolling parent may take over the drags.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            return handled;
        }
    }
}
