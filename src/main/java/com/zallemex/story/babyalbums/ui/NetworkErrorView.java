/*
 * Shows a network error panel with a tip text and one action button, whose wording and click
 * action depend on an error type. Types 0 and 1 show a retry text with the refresh listener on the
 * button. Type 2 shows a check-network text, and its button opens the system network settings
 * through the activity held weakly in contextRef. The constructor applies type 0 before any
 * refresh listener exists, so call setRefreshListener before setErrorType for the listener to
 * reach the button.
 */
package com.zallemex.story.babyalbums.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.framework.helpers.SystemIntentHelper;
import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

import java.lang.ref.WeakReference;

/**
 * 网络错误view，用于在网络出错时显示
 */
public class NetworkErrorView extends LinearLayout {

    private boolean errorShown = false;
    /**
     * Weak so this view does not keep the activity alive; openNetworkSettings casts it to
     * BaseActivity, so the view must be created with such an activity.
     */
    private WeakReference<Context> contextRef;
    /**
     * 错误提示信息TextView
     */
    private TextView tipText;
    /**
     * 处理错误的button(刷新或设置)
     */
    private Button actionButton;

    /**
     * 刷新listener 可空
     */
    private OnClickListener refreshListener;

    public NetworkErrorView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Child views cannot take focus, so focus stays on the panel itself.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        contextRef = new WeakReference<>(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.defaultWindowBackgroundColor));
        View view = inflate(context, R.layout.mtd_view_webview_network_error, this);
        tipText = (TextView) view.findViewById(R.id.tv_error_tip);
        actionButton = (Button) view.findViewById(R.id.btn_error);
        // 设置default
        setErrorType(0);
    }

    public void setErrorType(int errorType) {
        String tip = "";
        String btnText = getStringOrEmpty(R.string.click_retry);
        OnClickListener clickListener = refreshListener;
        // An unknown type falls through with an empty tip, the retry text and the refresh
        // listener.
        switch (errorType) {
            case 0:
                // 网络繁忙, 点击刷新
                tip = getStringOrEmpty(R.string.mtd_network_busy);
                break;
            case 1:
                // 请求数据错误, 点击刷新
                tip = getStringOrEmpty(R.string.mtd_network_request_failed);
                break;
            case 2:
                // 无网络, 点击触发跳转至网络设置页面
                tip = getStringOrEmpty(R.string.mtd_network_no_work);
                btnText = getStringOrEmpty(R.string.mtd_check_network);
                clickListener = v -> openNetworkSettings(v);
                break;
        }
        if (tipText != null) {
            tipText.setText(tip);
        }
        if (actionButton != null) {
            actionButton.setText(btnText);
            actionButton.setOnClickListener(clickListener);
        }
        // For types 0 and 1 the button already holds refresh, so the panel gets no click listener.
        // For type 2 a tap anywhere on the panel still refreshes, while the button opens settings.
        setOnClickListener(clickListener == refreshListener ? null : refreshListener);
    }

    private void openNetworkSettings(View v) {
        // Started with request code 0 on the host activity.
        Intent intent = SystemIntentHelper.createNetworkSetting();
        ((BaseActivity) contextRef.get()).startActivityForResult(intent, (0));
    }

    private String getStringOrEmpty(int resId) {
        Context context = getContext();
        // Falls back to an empty string when no context is available.
        return context == null ? "" : context.getString(resId);
    }

    public void setRefreshListener(OnClickListener refreshListener) {
        this.refreshListener = refreshListener;
    }
}
