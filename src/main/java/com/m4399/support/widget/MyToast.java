/*
 * Wraps Toast.makeText with LENGTH_SHORT; the toast appears only after the caller calls show() on
 * it.
 */
package com.m4399.support.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时提示
 */
public class MyToast {

    public static Toast makeText(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
