/*
 * Frame layout that, when given an exact width, derives its height from a width:height ratio set
 * in attributes or through the setters; otherwise it measures like a plain FrameLayout.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zallemex.story.R;

/**
 * 格式大小调整控件：
 * 根据父View的宽度按比例自动调整View的大小
 */

public class RatioFrameLayout extends FrameLayout {

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout);
        // Both values are read as dimensions, but only their proportion is used.
        ratioWidth = a.getDimensionPixelSize(1, 0);
        ratioHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    /**
     * 宽高调整比例
     */
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        // The ratio applies only with an EXACTLY width and both values positive, which also keeps
        // ratioWidth from being zero in the division.
        if (wMode == MeasureSpec.EXACTLY && isRatioEnabled()) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int contentWidth = widthSize - getPaddingLeft() - getPaddingRight();
            // Padding is removed before scaling and added back after. For example, width 1080,
            // padding 20 left and right, and ratio 16:9 give content width 1040, content height
            // 9*1040/16 = 585, and total height 585 plus the top and bottom padding. Integer
            // division drops any fraction.
            int contentHeight = ratioHeight * contentWidth / ratioWidth;
            int heightSize = contentHeight + getPaddingBottom() + getPaddingTop();

            final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
            final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
            // Children are measured again against exact content-size specs, replacing their
            // measurement from the first super.onMeasure.
            measureChildren(childWidthMeasureSpec, childHeightMeasureSpec);
            setMeasuredDimension(widthSize, heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public boolean isRatioEnabled() {
        return ratioWidth > 0 && ratioHeight > 0;
    }

    public int getRatioWidth() {
        return ratioWidth;
    }

    public void setRatioWidth(int ratioWidth) {
        // requestLayout makes the new ratio take effect at the next measure; a value of zero turns
        // the ratio off.
        this.ratioWidth = ratioWidth;
        requestLayout();
    }

    public int getRatioHeight() {
        return ratioHeight;
    }

    public void setRatioHeight(int ratioHeight) {
        this.ratioHeight = ratioHeight;
        requestLayout();
    }
}
