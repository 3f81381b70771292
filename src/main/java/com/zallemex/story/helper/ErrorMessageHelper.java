/*
 * Picks the text to show for a failed request: empty when there is no usable context or nothing to
 * report, the server's message when there is no exception, and otherwise a generic
 * network-exception string.
 */
package com.zallemex.story.helper;

import android.content.Context;
import android.text.TextUtils;

import com.m4399.framework.utils.ActivityStateUtils;
import com.zallemex.story.R;

public class ErrorMessageHelper {
    public static String getErrorMessage(Context context, Throwable throwable, int netCode, String msg) {
        if (context == null) {
            return "";
        }

        if (ActivityStateUtils.isDestroy(context)) {
            return "";
        }

        // A thrown exception takes priority over any message from the server.
        if (throwable == null && TextUtils.isEmpty(msg)) {
            return "";
        } else if (throwable == null && !TextUtils.isEmpty(msg)) {
            // 服务器返回错误消息
            return msg;
        } else if (throwable != null) {
            // 网络异常
            return context.getString(R.string.http_toast_tip_network_exception);
        } else {
            // 服务器错误
            return context.getString(R.string.http_toast_tip_server_req_failed);
        }
    }
}
