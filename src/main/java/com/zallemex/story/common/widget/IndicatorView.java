/*
 * Horizontal row of page indicators. setCount rebuilds one ImageView per item, each 10 by 5 dp
 * using the current style resource, and selects the first. setIndicatorPosition moves the selected
 * state from the current child to the given one. A margin change takes effect only at the next
 * rebuild, while a style change is reapplied to the existing children at once.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.m4399.framework.utils.DensityUtils;
import com.zallemex.story.R;

public class IndicatorView extends LinearLayout {
    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int indicatorStyle = R.drawable.mtd_xml_selector_widget_indicatorview;
    private int indicatorMargin = 0;
    private int count;
    private int currentIndex;
    private void rebuildIndicators() {
        removeAllViews();

        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(getContext());
            indicator.setImageResource(indicatorStyle);
            LayoutParams params = new LayoutParams(DensityUtils.dip2px(getContext(), 10),
                    DensityUtils.dip2px(getContext(), 5));
            // The margin is held in dp and converted here for both sides, so adjacent indicators
            // end up twice the margin apart.
            params.leftMargin = DensityUtils.dip2px(getContext(), indicatorMargin);
            params.rightMargin = DensityUtils.dip2px(getContext(), indicatorMargin);
            indicator.setLayoutParams(params);
            addView(indicator);
        }

        // 初始化显示第一个
        if (getChildCount() == 0) {
            return;
        }
        currentIndex = 0;
        getChildAt(0).setSelected(true);
    }

    private void refreshIndicatorStyle() {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView child = (ImageView) getChildAt(i);
            child.setImageResource(indicatorStyle);
        }
    }

    public void setIndicatorMargin(int margin) {
        indicatorMargin = margin;
    }

    public void setCount(int count) {
        if (count == this.count) {
            return;
        }
        this.count = count;
        rebuildIndicators();
    }

    public void setIndicatorPosition(int position) {
        // Positions at or past the child count are ignored, leaving the selection unchanged.
        if (position >= getChildCount()) {
            return;
        }
        getChildAt(currentIndex).setSelected(false);
        getChildAt(position).setSelected(true);
        currentIndex = position;
    }

    public void setIndicatorStyle(int style) {
        if (indicatorStyle == style) {
            return;
        }
        indicatorStyle = style;
        refreshIndicatorStyle();
    }
}
