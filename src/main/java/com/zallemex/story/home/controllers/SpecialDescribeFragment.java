/*
 * Shows a topic's description in a WebView. It loads a local HTML template and, once that page
 * finishes, injects the description text through a JavaScript call. setDescription stores the text
 * and starts the template load, and onPageFinished later reads the stored field. The web view is
 * looked up in initView, so setDescription has to wait until the view exists.
 */
package com.zallemex.story.home.controllers;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;

import com.m4399.framework.utils.JSONUtils;
import com.m4399.support.controllers.BaseFragment;
import com.zallemex.story.R;
import com.zallemex.story.webview.JsCallbackUtils;
import com.zallemex.story.webview.WebViewLayout;
import com.zallemex.story.webview.WebViewPageListener;

import org.json.JSONObject;

/**
 * 专题详情界面 [简介] Fragment
 *
 */

public class SpecialDescribeFragment extends BaseFragment implements WebViewPageListener{

    private WebViewLayout webViewLayout;
    private String description;
    public SpecialDescribeFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(ViewGroup group, Bundle savedInstanceState) {
        webViewLayout = (WebViewLayout) mainView.findViewById(R.id.web_view_content);
        webViewLayout.getWebView().setIsDoSuperTouchEvent(false);
        webViewLayout.setDefaultClient();
        // Without this listener, onPageFinished never fires and the description never reaches the
        // page.
        webViewLayout.setWebViewPageListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The teardown stops loading, swaps in a tiny blank document, detaches child views and
        // destroys the view. Clearing the field afterwards makes a late onPageFinished skip its
        // work.
        if (webViewLayout != null){
            webViewLayout.stopLoading();
            webViewLayout.loadData("<a></a>", "text/html", "utf-8");
            webViewLayout.removeAllViews();
            webViewLayout.destroy();
            webViewLayout = null;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_special_detail_describe;
    }

    private void loadDescription(String description){
        this.description = description;
        // The description is not part of the URL. It is delivered only after the template finishes
        // loading.
        webViewLayout.loadUrl("file:///android_asset/mtd_template_special_desc.html");
    }

    @Override
    public void onPageStarted(WebViewLayout webViewLayout, String url, Bitmap icon) {

    }

    @Override
    public void onPageFinished(WebViewLayout webViewLayout, String url) {
        // The field is checked rather than the callback parameter, so nothing is posted once
        // onDestroy has cleared it.
        if (this.webViewLayout != null) {
            this.webViewLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The text is wrapped as {"content": description} and formatted into the
                    // special_detail_js string resource. The script runs 100 ms after the page
                    // finishes, and any failure is only logged.
                    JSONObject contentObject = new JSONObject();
                    JSONUtils.putObject("content", description,contentObject);
                    try {
                        JsCallbackUtils.evaluateJs(SpecialDescribeFragment.this.webViewLayout,getString(R.string.special_detail_js, contentObject.toString()));
                    } catch (Exception e) {
                        timber.log.Timber.i(e);
                    }
                }
            }, 100);
        }
    }

    public void setDescription(String description) {
        loadDescription(description);
    }
}
