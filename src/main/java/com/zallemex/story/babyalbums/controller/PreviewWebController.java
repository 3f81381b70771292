package com.zallemex.story.babyalbums.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.manager.network.NetworkStatusManager;
import log.core.Logger;
import com.zallemex.story.babyalbums.model.BabyAlbum;
import com.zallemex.story.babyalbums.util.ImageCompressor;
import com.zallemex.story.babyalbums.util.ImageFormatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class PreviewWebController {
    private WebView webView;
    private ImageCompressor fileResolver;
    private PreviewActivity activity;
    private Handler handler = new Handler(Looper.getMainLooper());
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Local paths added by buildAlbumJson on the io thread and looked up by
     * shouldInterceptRequest, which WebView calls off the main thread. Only registered paths are
     * served from disk.
     */
    private final Set<String> albumLocalPaths = Collections.synchronizedSet(new HashSet<String>());

    public PreviewWebController(PreviewActivity activity) {
        this.activity = activity;
        // The WebView and compressor are read from the activity, so the activity must create them
        // before building this controller.
        this.webView = this.activity.webView;
        this.fileResolver = this.activity.compressor;
        this.decodeOptions.inJustDecodeBounds = true;
        setupWebView();
    }

    public void release() {
        // Pending posts are removed first so no queued callback reaches the WebView after it is
        // destroyed.
        handler.removeCallbacksAndMessages(null);

        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.stopLoading();
        // The current page is replaced with a minimal document before history is cleared and the
        // view destroyed.
        webView.loadData("<a></a>", "text/html", "utf-8");
        webView.removeAllViews();
        webView.setTag(null);
        webView.clearHistory();
        webView.destroy();
        webView = null;
        activity = null;
    }

    private class PreviewWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView, and a failed load is reported as
            // error code 1.
            try {
                view.loadUrl(url);
            } catch (Throwable throwable) {
                postError(1);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error ends the timeout. Code 2 is posted when the network check fails and
            // code 1 otherwise.
            cancelTimeout();
            boolean networkAvailable = NetworkStatusManager.checkIsAvalible();
            if (!networkAvailable) {
                postError(2);
            } else {
                postError(1);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The parameter shadows the handler field, so this cancels the SSL error handler and
            // the failing resource is not loaded.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The loading view shows while a page loads and is removed again in onPageFinished.
            handler.post(() -> onLoadStarted());
            super.onPageStarted(view, url, favicon);
        }

        private void onLoadStarted() {
            if (activity == null) {
                return;
            }
            activity.hideError();
            activity.showLoadingView();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The URL is decoded first so local paths with escaped characters match the form
            // stored in albumLocalPaths.
            String decodedUrl = Uri.decode(url);

            if (TextUtils.isEmpty(decodedUrl) || !decodedUrl.startsWith("http://localhost/image")) {
                return super.shouldInterceptRequest(view, url);
            }

            // redirect to local file system
            String localPath = decodedUrl.replace("http://localhost/image", "");

            int p = localPath.lastIndexOf('?');
            if (p >= 0) {
                localPath = localPath.substring(0, p);
            }

            // Unregistered paths, unknown image types and missing compressed files all fall
            // through to the WebView's default handling.
            if (!albumLocalPaths.contains(localPath)) {
                return super.shouldInterceptRequest(view, url);
            }

            String mimeType = ImageFormatUtils.getMimeType(localPath);
            if (TextUtils.isEmpty(mimeType)) {
                return super.shouldInterceptRequest(view, url);
            }

            // The response streams the compressed copy from ImageCompressor, not the original
            // file.
            File file = fileResolver.getCompressedFile(localPath);
            if (file == null || !file.exists()) {
                return super.shouldInterceptRequest(view, url);
            }

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Logger.e("Preview load image(%s) failed: %s", localPath, e.getMessage());
            }

            // If the file cannot be opened, the error is logged and null is returned, which leaves
            // the request to the WebView's normal loading.
            WebResourceResponse[] response = new WebResourceResponse[]{null};
            if (fis != null) {
                response[0] = new WebResourceResponse(mimeType, "UTF-8", fis);
            }

            return response[0];
        }
    }

    private class PreviewChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only progress 100 counts as finished: the timeout is cancelled, then the loading
            // view is hidden and the slideshow restarted on the main thread.
            if (newProgress == 100) {
                cancelTimeout();
                handler.post(() -> onPageFinished());
            }
        }

        private void onPageFinished() {
            if (activity == null) {
                return;
            }
            activity.hideLoadingView();
            activity.restartSlideshow();
        }
    }

    private void setupWebView() {
        Context context = activity;
        WebView webView = this.webView;
        // The accessibility workaround runs before settings and clients are installed.
        fixAccessibilityState(context);
        configureSettings(webView);
        webView.setWebViewClient(new PreviewWebViewClient());
        webView.setWebChromeClient(new PreviewChromeClient());
        // Long clicks are consumed, so the WebView's default long-press handling never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    public void startAlbumSlideshow(BabyAlbum albumModel) {
        // A null album or null picture list does nothing.
        if (albumModel == null || albumModel.getPics() == null) {
            return;
        }
        List<String> paths = albumModel.getPics();

        io.reactivex.Observable.just(paths)
                .map(new io.reactivex.functions.Function<List<String>, String>() {
                    @Override
                    public String apply(List<String> paths) {
                        return buildAlbumJson(paths);
                    }

                    public String buildAlbumJson(List<String> paths) {
                        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                        decodeOptions.inJustDecodeBounds = true;
                        List<Object> albums = new ArrayList<>(paths.size());
                        for (String path : paths) {
                            // Empty paths are skipped and network URLs pass through unchanged.
                            // Every other path is treated as a local file: it is registered in
                            // albumLocalPaths and given its pixel size, read with bounds-only
                            // decoding, as a query suffix.
                            if (TextUtils.isEmpty(path)) {
                                continue;
                            }
                            if (URLUtil.isNetworkUrl(path)) {
                                albums.add(path);
                            } else {
                                albumLocalPaths.add(path);
                                BitmapFactory.decodeFile(path, decodeOptions);
                                String remotePath = "http://localhost/image" + path + "?"
                                        + decodeOptions.outWidth + "x" + decodeOptions.outHeight;
                                albums.add(remotePath);
                            }
                        }
                        // The list keeps the album's picture order and becomes a JSON array of URL
                        // strings.
                        return new JSONArray(albums).toString();
                    }

                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String json) {
                        // The array becomes the argument of babyAlbum.start in the page. Errors
                        // while building it are ignored and nothing is called.
                        String jsonArgs = "javascript:babyAlbum.start(" + json + ")";
                        evaluateJavascript(jsonArgs);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }

    public void stopSlideshow() {
        evaluateJavascript("javascript:babyAlbum.stop()");
    }

    private void evaluateJavascript(String jsonArgs) {
        WebView wv = this.webView;
        // Scripts run only once a page has an original URL and full progress. Calls made earlier
        // or after release are dropped, not queued.
        if (wv != null && !TextUtils.isEmpty(wv.getOriginalUrl()) && wv.getProgress() >= 100) {
            handler.post(() -> wv.loadUrl(jsonArgs));
        }
    }

    private void configureSettings(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            WebSettings settings = webView.getSettings();
            if (settings == null) {
                return;
            }
            // JavaScript must be enabled for the babyAlbum calls. LOAD_NO_CACHE makes every load
            // go to the network instead of the cache.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setNeedInitialFocus(false);
            settings.setSaveFormData(true);
            settings.setAllowFileAccess(true);
            settings.setSupportMultipleWindows(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                settings.setMediaPlaybackRequiresUserGesture(false);
            }
            // The app's HTTP agent string is appended to the WebView's own user agent.
            String httpAgent = BaseApplication.getApplication()
                    .getHttpAgent()
                    .getHttpRequestAgent();
            String webViewAgent = settings.getUserAgentString();
            settings.setUserAgentString(webViewAgent + " " + httpAgent);
            // Remote debugging is turned on only in debug builds on API 19 and above. An exception
            // anywhere in this block leaves the later settings unapplied.
            if (BaseApplication.getApplication().getStartupConfig().isDebug()
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (Exception e) {
        }
    }

    // On API 17 the accessibility manager is switched off through its hidden setState(int)
    private void fixAccessibilityState(Context context) {
        if (Build.VERSION.SDK_INT != 17) {
            return;
        }
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Runs only on API 17 when accessibility is enabled, and any failure of the reflective
            // call is ignored.
            if (!accessibilityManager.isEnabled()) return;
            Method setStateMethod = accessibilityManager.getClass().getDeclaredMethod("setState", Integer.TYPE);
            setStateMethod.setAccessible(true);
            setStateMethod.invoke(accessibilityManager, 0);
        } catch (Exception | Error e) {
        }
    }

    Runnable hideTimeoutTask;

    private void scheduleTimeout() {
        WebView webView = this.webView;
        // The task captures the WebView present at scheduling time and is reused until
        // cancelTimeout clears it.
        if (hideTimeoutTask == null) {
            hideTimeoutTask = () -> onLoadTimeout(webView);
        }
        // After 60 * 1000 ms, a page still below 100 progress is stopped and error code 0 is
        // posted.
        handler.postDelayed(hideTimeoutTask, 60 * 1000);
    }

    private void onLoadTimeout(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getProgress() < 100) {
            webView.stopLoading();
            postError(0);
        }
    }

    private void cancelTimeout() {
        if (hideTimeoutTask != null) {
            handler.removeCallbacks(hideTimeoutTask);
            // Cleared so the next scheduleTimeout builds a task around the current WebView.
            hideTimeoutTask = null;
        }
    }

    private void postError(final int errCode) {
        // Errors always go through the handler so the activity's views change on the main thread.
        handler.post(() -> showError(errCode));
    }

    private void showError(final int errCode) {
        if (activity == null) {
            return;
        }
        // Showing an error also hides the loading view.
        activity.showError(errCode);
        activity.hideLoadingView();
    }

    public void loadAlbumUrl(final String url) {
        if (activity == null || webView == null) {
            return;
        }
        // The loading view is posted, the timeout armed and then the URL loaded. Nothing happens
        // after release.
        handler.post(() -> showPageLoading());
        scheduleTimeout();
        webView.loadUrl(url);
    }

    private void showPageLoading() {
        if (activity == null) {
            return;
        }
        activity.showLoadingView();
    }
}
