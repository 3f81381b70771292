/*
 * Wraps a FrameLayout around a ViewHighlighter built from the layout attributes. Drawable-state
 * changes are forwarded to refreshState, and the overlay is painted after the children in
 * dispatchDraw. Alpha changes go to the helper before the view applies them. The getters and
 * setDisabledEffectEnable read or write the helper's fields directly.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HighlightFrameLayout extends FrameLayout {

    private ViewHighlighter highlightHelper;

    public HighlightFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Drawn after the layout's own content and its children, so the overlay sits on top of them.
        highlightHelper.drawOverlay(canvas);
    }

    @Override
    public void setAlpha(float alpha) {
        // The helper is assigned only after super(...) returns, so a setAlpha call made while the
        // superclass is being constructed finds it null and only sets the view alpha.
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
