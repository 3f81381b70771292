package com.zallemex.story.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallemex.story.R;

/**
 * The error page laid over a WebViewLayout when a page or its data fails to load; its button
 * runs the retry given to it.
 */
public class WebErrorPageView {

    private final View view;
    private final TextView tipView;

    public WebErrorPageView(Context context, View.OnClickListener retryListener) {
        view = LayoutInflater.from(context).inflate(R.layout.mtd_view_web_error_page, null);
        tipView = view.findViewById(R.id.web_error_tip);
        view.findViewById(R.id.web_error_retry).setOnClickListener(retryListener);
        // Keeps touches from reaching the page below.
        view.setClickable(true);
    }

    public void bindTo(WebViewLayout webViewLayout) {
        if (view.getParent() == webViewLayout) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        webViewLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeFrom(WebViewLayout webViewLayout) {
        if (webViewLayout != null && view.getParent() == webViewLayout) {
            webViewLayout.removeView(view);
        }
    }

    /**
     * Clears the error page before the content is loaded again.
     */
    public void retry(WebViewLayout webViewLayout) {
        removeFrom(webViewLayout);
        if (webViewLayout != null) {
            webViewLayout.showProgress();
        }
    }

    public void setErrorTip(String tip) {
        tipView.setText(tip);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }
}
