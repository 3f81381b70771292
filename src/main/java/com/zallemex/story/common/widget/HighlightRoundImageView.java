/*
 * Rounded image view that uses a ViewHighlighter for its pressed highlight but draws the overlay
 * itself in onDraw, so the overlay can follow the rounded outline. State changes go to
 * refreshState, and alpha changes pass through setBaseAlpha before the view applies them. The
 * getters expose the helper's fields.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class HighlightRoundImageView extends RoundImageView {

    private ViewHighlighter highlightHelper;

    public HighlightRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unlike the layout widgets, this passes an extra argument of 1 to the helper.
        highlightHelper = new ViewHighlighter(this, context, attrs, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (highlightHelper.drawOverlay) {
            Paint paint = highlightHelper.overlayPaint;
            int color = highlightHelper.highlightColor;

            // With a radius, the overlay paint fills the rounded path from the superclass; without
            // one, the whole canvas is filled with the highlight colour.
            if (hasRadius()) {
                canvas.drawPath(getDrawPath(), paint);
            } else {
                canvas.drawColor(color);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        highlightHelper.refreshState();
    }

    @Override
    public void setAlpha(float alpha) {
        // The check covers setAlpha calls that arrive before the constructor has assigned the
        // helper.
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
