/*
 * Image view that gives press feedback only while it is both enabled and pressed, in one of two
 * ways chosen by a layout attribute. Type 0 swaps the view alpha to highlightAlpha and restores
 * the saved alpha on release. Type 1 sets a flag that makes onDraw paint a filled rectangle in the
 * mask colour over the padded content area. drawableStateChanged decides whether the highlight is
 * active, and setHighlightActive applies the chosen strategy.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zallemex.story.R;

/**
 * 用以替代ImageView，根据需求提供一些高亮效果
 */
@Deprecated
public class HighlightImageView extends AppCompatImageView {

    /**
     * 高亮策略类型，可在布局文件中配置：0 为改变透明度，1 为绘制遮罩
     */
    private int highlightType;
    /**
     * 触点按下时图片的透明度，可在布局文件中配置
     */
    private float highlightAlpha = 0.6f;
    /**
     * 图片原本的透明度
     */
    private float realAlpha = getAlpha();

    /**
     * 按下时高亮部分的绘制颜色
     */
    private int highlightMaskColor;
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HighlightImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a =context.obtainStyledAttributes(attrs, R.styleable.HighlightImageView);
        // Without the attributes, the defaults are the mask strategy (1), alpha 0.6, and black
        // with alpha 76 of 255, about 30% opacity.
        highlightType = a.getInt(2, 1);
        highlightAlpha = a.getFloat(0, 0.6f);
        highlightMaskColor = a.getColor(1, Color.argb(76, 0, 0, 0));
        a.recycle();

        maskPaint.setColor(highlightMaskColor);
        maskPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawableStateChanged() {
        final int[] drawableState = getDrawableState();
        boolean stateEnabled = false;
        boolean statePressed = false;
        // Enabled and pressed must both be present, so a pressed but disabled view shows no
        // highlight.
        for (int state : drawableState) {
            if (state == android.R.attr.state_enabled) {
                stateEnabled = true;
            } else if (state == android.R.attr.state_pressed) {
                statePressed = true;
            }
        }
        setHighlightActive(stateEnabled && statePressed);
        super.drawableStateChanged();
    }

    protected void setHighlightActive(boolean active) {
        boolean wasActive = highlightActive;
        highlightActive = active;
        switch (highlightType) {
            case 0: {
                if (active) {
                    if (!wasActive) {
                        // The alpha is saved only on the switch into the active state, so repeated
                        // state updates while pressed don't overwrite it with highlightAlpha. For
                        // example, with alpha 1.0, a press saves 1.0 and sets 0.6, a further
                        // pressed update keeps 1.0, and release restores 1.0.
                        realAlpha = getAlpha();
                    }
                    setAlpha(highlightAlpha);
                } else {
                    setAlpha(realAlpha);
                }
                break;
            }
            case 1: {
                drawHighlight = highlightActive;
                invalidate();
                break;
            }
            default:
                break;
        }
    }

    private boolean drawHighlight;
    private boolean highlightActive;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mask is drawn after super.onDraw so it lies over the image, and it leaves the
        // padding uncovered.
        if (drawHighlight) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            int right = getWidth() - getPaddingRight();
            int bottom = getHeight() - getPaddingBottom();

            canvas.drawRect(left, top, right, bottom, maskPaint);
        }
    }

    public int getHighlightType() {
        return highlightType;
    }

    public float getHighlightAlpha() {
        return highlightAlpha;
    }

    public float getRealAlpha() {
        return realAlpha;
    }

    public int getHighlightMaskColor() {
        return highlightMaskColor;
    }
}
