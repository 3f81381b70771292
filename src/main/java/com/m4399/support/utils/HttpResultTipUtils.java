/*
 * Turns the outcome of a failed HTTP request into a message string for the user. It returns an
 * empty string when there is no context, when ActivityStateUtils reports the context destroyed, or
 * when there is neither a throwable nor a tip. A supplied tip is returned when there is no
 * throwable. Otherwise the status code picks a string resource, and most of these take the code as
 * a format argument.
 */
package com.m4399.support.utils;

import android.content.Context;
import android.text.TextUtils;

import com.m4399.framework.utils.ActivityStateUtils;
import com.m4399.support.R;

/**
 * Http请求反馈结果处理
 */

public class HttpResultTipUtils {

    /**
     * The context checks come first because every later branch reads string resources from that
     * context.
     */
    public static String getFailureTip(Context context, Throwable e, int code, String tip) {
        if (context == null) {
            return "";
        }
        if (ActivityStateUtils.isDestroy(context)) {
            return "";
        }
        if (e == null && TextUtils.isEmpty(tip)) {
            return "";
        } else if (e == null && !TextUtils.isEmpty(tip)) {
            return tip;
        }
        // With a throwable, 404, 503, 200 and -101 each get their own formatted string, and 0 uses
        // the plain network error text. For -103 the same text is used with the code appended, so
        // it reads as the network error text followed by "(-103)".
        if (e != null) {
            if (code == 404) {
                return context.getString(R.string.http_status_code_404, code);
            } else if (code == 503) {
                return context.getString(R.string.http_status_code_503, code);
            } else if (code == 200) {
                return context.getString(R.string.http_status_code_200, code);

            } else if (code == -101) {
                return context.getString(R.string.http_status_code_unverified, code);
            } else if (code == 0) {
                return context.getString(R.string.network_error);
            } else if (code == -103) {
                return context.getString(R.string.network_error) + "(" + code + ")";
            }
            // Any other code, such as 500, is formatted into the unknown-status text.
            return context.getString(R.string.http_status_code_unknown, code);
        } else {
            if (code == 799) {
                return context.getString(R.string.server_error_code_799);
            } else if (code == -2) {
                return context.getString(R.string.server_error_code_negative_2);
            }
            return context.getString(R.string.server_error_unknown_message, code);
        }
    }
}
