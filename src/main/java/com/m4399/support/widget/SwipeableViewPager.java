/*
 * Plain ViewPager subclass that can only be built with an AttributeSet, as layout inflation does.
 */
package com.m4399.support.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 可左右滑动翻页的ViewPager
 */
public class SwipeableViewPager extends ViewPager {

    public SwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
