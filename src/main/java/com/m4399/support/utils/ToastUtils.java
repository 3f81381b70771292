/*
 * Shows a short toast, skipping a null context and null or empty text so no blank toast appears.
 */
package com.m4399.support.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 短时提示
 */
public class ToastUtils {

    /**
     * 空文本不提示
     */
    public static void showToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
