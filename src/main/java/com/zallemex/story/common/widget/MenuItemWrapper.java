/*
 * Highlighting frame layout that also carries a menu id, read from its attributes and returned by
 * getMenuId.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zallemex.story.R;

/**
 * 提供了将ID信息保存到view中的功能
 */
public class MenuItemWrapper extends HighlightFrameLayout {

    public MenuItemWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuItemWrapper);
        // A missing attribute yields -1. The field initializer runs before this constructor body,
        // so it does not overwrite the value read here.
        menuId = a.getInt(0, -1);
        a.recycle();
    }

    public MenuItemWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int menuId = -1;

    public int getMenuId() {
        return menuId;
    }
}
