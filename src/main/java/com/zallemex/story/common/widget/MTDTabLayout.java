/*
 * Tab layout that reads a divider width and padding values from its own attributes. It applies the
 * padding to the tab strip, its first child, after the superclass has built that strip.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zallemex.story.R;

public class MTDTabLayout extends TabLayout {
    public MTDTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public MTDTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MTDTabLayout);

        dividerWidth = a.getDimensionPixelSize(5, 0);
        // The single padding value is the default for every side, so a side attribute overrides it
        // for that side only.
        int padding = a.getDimensionPixelSize(0, 0);
        paddingLeft = a.getDimensionPixelSize(2, padding);
        paddingTop = a.getDimensionPixelSize(4, padding);
        paddingRight = a.getDimensionPixelSize(3, padding);
        paddingBottom = a.getDimensionPixelSize(1, padding);

        a.recycle();

        // 首个子View为承载各个Tab的LinearLayout，两侧内边距扣除半个分隔宽度
        LinearLayout linearLayout = ((LinearLayout) getChildAt(0));
        // Half the divider width, by integer division, is taken off the left and right padding.
        // For example, padding 16 px and divider 5 px give 14 px on each side.
        linearLayout.setPadding(
                paddingLeft - dividerWidth / 2,
                paddingTop,
                paddingRight - dividerWidth / 2,
                paddingBottom);
    }

    private int dividerWidth = 0;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
}
