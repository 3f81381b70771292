/*
 * Draws TextView text heavier than normal in one of two ways. One way strokes the glyphs with
 * FILL_AND_STROKE, using a width that scales with text size and screen density. The other sets the
 * paint's fake-bold flag. The level comes from a styled attribute at construction or from setBold,
 * and onDraw resets the paint before applying it.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zallemex.story.R;

public class BolderTextView extends AppCompatTextView {
    float boldFactor = 0;

    public BolderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BolderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.BolderTextView);
        // Types 1 to 3 map to growing stroke factors and 4 to fake bold. A type of 0, or any other
        // value, leaves boldFactor at 0, which draws plain text.
        int boldType = attr.getInt(0, 0);
        if (boldType != 0) {
            switch (boldType) {
                case 1:
                    boldFactor = 0.01f;
                    break;
                case 2:
                    boldFactor = 0.015f;
                    break;
                case 3:
                    boldFactor = 0.02f;
                    break;
                case 4:
                    // -1 selects fake bold instead of a stroke
                    boldFactor = -1;
                    break;
            }
        }
        attr.recycle();
    }

    private void resetPaint() {
        getPaint().setFakeBoldText(false);
        getPaint().setStyle(Paint.Style.FILL);
        getPaint().setStrokeWidth(0);
    }

    /**
     * Takes effect on the next draw. A value above 0 strokes and exactly -1 fakes bold; any other
     * value draws plain.
     */
    public void setBold(float boldFactor) {
        this.boldFactor = boldFactor;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Runs every frame so a stroke or fake-bold setting from an earlier factor does not carry
        // over after setBold changes it.
        resetPaint();
        if (boldFactor > 0) {
            getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            // Example: 42px text with factor 0.015 at density 3 gives 42 × 0.015 × √1 = 0.63px. At
            // density 2 the root is about 0.816, giving about 0.51px.
            getPaint().setStrokeWidth((float) (getTextSize() * boldFactor * Math.sqrt(getContext().getResources().getDisplayMetrics().density / 3f)));
            super.onDraw(canvas);
        } else if (boldFactor == -1) {
            getPaint().setFakeBoldText(true);
            super.onDraw(canvas);
        } else {
            super.onDraw(canvas);
        }

    }

}
