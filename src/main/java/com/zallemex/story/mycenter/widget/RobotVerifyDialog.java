/*
 * Hosts a web-based robot verification page in a non-cancelable dialog fragment. setUrl must be
 * called before the view is created, because inflateView loads the URL right away. The page talks
 * back through a JavaScript object registered as tuerStoryAPI, whose calls are moved onto the main
 * thread to show toasts, or to dismiss the dialog and post the verification result on the RxBus
 * tag tag.pattern.verify. The refresh button asks the page to run window.verifyRefresh, and the
 * close button dismisses the dialog, which also destroys the web layout.
 */
package com.zallemex.story.mycenter.widget;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.m4399.framework.rxbus.RxBus;
import com.zallemex.story.R;
import com.zallemex.story.common.util.DeviceHelper;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.webview.WebViewLayout;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class RobotVerifyDialog extends DialogFragment implements View.OnClickListener {

    private WebViewLayout webLayout;
    private View refreshButton;
    private View closeButton;
    private String url;

    private boolean sizeApplied;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // sizeApplied limits the 85%-of-screen-width layout to the first start; on a 1080 px wide
        // screen the window is 918 px wide, with its height wrapping the content.
        if (dialog != null && !sizeApplied) {
            sizeApplied = true;
            DeviceHelper.init(getContext());
            Window window = dialog.getWindow();
            window.setLayout((int) (DeviceHelper.getDeviceWidthPixels(getContext()) * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog);
        // With cancel disabled, back presses and outside taps do not close the dialog.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateView(inflater, container);
    }

    private View inflateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View rootView = inflater.inflate(R.layout.mtd_view_login_pattern_verify, container);
        refreshButton = rootView.findViewById(R.id.v_pattern_refresh);
        closeButton = rootView.findViewById(R.id.v_pattern_close);
        webLayout = (WebViewLayout) rootView.findViewById(R.id.v_login_pattern);
        webLayout.init();
        // The bridge holds this fragment so that its callbacks can dismiss it and reach its
        // activity.
        webLayout.addJsInterface(new JsBridge(this, webLayout.getWebView()), "tuerStoryAPI");
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        webLayout.loadUrl(url);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_pattern_refresh:
                // The refresh script is posted to the web layout's message queue instead of
                // running inside the click callback.
                webLayout.post(this::refreshVerify);
                break;
            case R.id.v_pattern_close:
                dismiss();
                break;
        }
    }

    private void refreshVerify() {
        if (null != webLayout) {
            // evaluateJavascript exists only from API 19, so older versions run the same script
            // through a javascript: URL; on newer versions the result goes to onJsResult, which
            // ignores it.
            if (Build.VERSION.SDK_INT < 19) {
                webLayout.getWebView().loadUrl("javascript:window.verifyRefresh()");
            } else {
                webLayout.getWebView().evaluateJavascript("javascript:window.verifyRefresh()", RobotVerifyDialog::onJsResult);
            }
        }
    }

    /**
     * The web layout is destroyed after super.dismissAllowingStateLoss().
     */
    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
        if (null != webLayout) {
            webLayout.destroy();
        }
    }

    private static void onJsResult(String s) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private static class JsBridge {

        private WebView webView;
        private DialogFragment dialog;

        public JsBridge(DialogFragment dialog, WebView webView) {
            this.dialog = dialog;
            this.webView = webView;
        }

        @JavascriptInterface
        public void onRobotVerification(String result) {
            // Methods marked @JavascriptInterface are called on a WebView background thread, so
            // the result is observed on the main thread before it touches the dialog, and any
            // error is swallowed.
            Observable.just(result).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::postVerifyResult, JsBridge::ignoreErrorSilently);
        }

        private void postVerifyResult(String result) {
            // Calls dismiss(), which here also destroys the web layout, before the result goes out on
            // the bus.
            dialog.dismiss();
            RxBus.get().post("tag.pattern.verify", result);
        }

        @JavascriptInterface
        public void showToast(String text) {
            // The same main-thread hop applies to toasts, which are shown against the dialog's
            // current activity.
            Observable.just(text).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showMessage, JsBridge::ignoreError);
        }

        private void showMessage(String text) {
            Toaster.showToast(dialog.getActivity(), text);
        }

        private static void ignoreError(Throwable t) {
        }

        private static void ignoreErrorSilently(Throwable t) {
        }

    }
}
