/*
 * Clickable LinearLayout whose pressed highlight is run by a ViewHighlighter built from the layout
 * attributes. Drawable-state changes are forwarded to refreshState, and alpha changes reach the
 * helper before the view applies them.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 带有高亮效果的可点击LinearLayout
 */

public class HighlightSelectorLinearLayout extends LinearLayout {

    private ViewHighlighter highlightHelper;

    public HighlightSelectorLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightSelectorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        highlightHelper = new ViewHighlighter(this, context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        highlightHelper.refreshState();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawing after super.dispatchDraw puts the overlay above the children; drawing it first
        // would leave it hidden behind them.
        highlightHelper.drawOverlay(canvas);
    }

    @Override
    public void setAlpha(float alpha) {
        // The helper is assigned only after super(...) returns, so an earlier setAlpha call finds
        // it null and only the view alpha changes.
        if (highlightHelper != null) {
            highlightHelper.setBaseAlpha(alpha);
        }
        // super.setAlpha(alpha) 的调用包含了 invalidate() 不需要重复调用
        super.setAlpha(alpha);
    }

    public int getHighlightType() {
        return highlightHelper.highlightMode;
    }

    public float getHighlightAlpha() {
        return highlightHelper.pressedAlpha;
    }

    public float getRealAlpha() {
        return highlightHelper.enabledAlpha;
    }

    public int getHighlightMaskColor() {
        return highlightHelper.highlightColor;
    }

    public void setDisabledEffectEnable(boolean enabled) {
        highlightHelper.alphaByEnabled = enabled;
    }
}
