/*
 * Makes a FrameLayout that always measures its height from its width.
 */
package com.zallemex.story.babyalbums.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 宽高相等的FrameLayout
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both sides, so with an exact width of 300px the height is
        // also 300px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
