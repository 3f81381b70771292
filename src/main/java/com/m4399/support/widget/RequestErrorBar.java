/*
 * Full-width popup bar that shows a request error message; the caller sets the message and the
 * error code before showing it. The whole content view takes the click. A tap always dismisses the
 * bar, and with code 0 it also starts the system network settings from the owning activity.
 */
package com.m4399.support.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.m4399.framework.helpers.SystemIntentHelper;
import com.m4399.support.R;

/**
 * 页面顶部的网络请求失败提示条。点击时：网络不通（错误码0）打开网络设置，其他错误关闭提示条。
 */
public class RequestErrorBar extends PopupWindow implements View.OnClickListener {

    private final Activity activity;
    private final TextView messageView;
    /**
     * Starts at 0, so a bar whose code is never set opens the network settings when tapped.
     */
    private int errorCode;

    public RequestErrorBar(Activity activity) {
        super(View.inflate(activity, R.layout.m4399_view_request_error_bar, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        messageView = (TextView) getContentView().findViewById(R.id.tv_error_message);
        getContentView().setOnClickListener(this);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (errorCode == 0) {
            activity.startActivity(SystemIntentHelper.createNetworkSetting());
        }
    }
}
