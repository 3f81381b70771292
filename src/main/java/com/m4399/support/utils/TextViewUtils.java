/*
 * Sets plain or HTML text on a TextView, doing nothing for a null view and showing an empty string
 * for null text; setViewText does not read its Context.
 */
package com.m4399.support.utils;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

/**
 * TextView文本设置
 */
public class TextViewUtils {

    /**
     * 设置文本，null显示为空
     */
    public static void setViewText(Context context, TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text == null ? "" : text);
    }

    /**
     * 设置HTML文本
     */
    public static void setViewHtmlText(TextView view, String html) {
        if (view == null) {
            return;
        }
        view.setText(html == null ? "" : Html.fromHtml(html));
    }
}
