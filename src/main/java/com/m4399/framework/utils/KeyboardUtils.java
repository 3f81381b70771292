/*
 * Shows and hides the soft keyboard through InputMethodManager for a given view, and reports
 * whether the input method is currently attached to that view.
 */
package com.m4399.framework.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyboardUtils {

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the view, so a view that is not attached to a window
        // supplies no token to hide against.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view, Context context) {
        if (context == null || view == null) {
            return;
        }
        // The view is focused first because the input method shows against the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 输入法是否正作用于该View
     */
    public static boolean isOpenInput(Context context, View view) {
        // Unlike the two methods above, there is no null check here, so context and view must be
        // non-null.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive(view);
    }
}
