/*
 * Text view that sweeps a shine across its text: the text paint gets a horizontal white-gray-white
 * gradient, and each draw shifts the gradient by a fifth of the width and schedules another draw
 * 100 ms later, so the highlight keeps moving while the view is drawn.
 */
package com.zallemex.story.listen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class GradientTextView extends TextView {
    private static final String TAG = "GradientTextView";
    private Paint fillPaint;
    private Paint shaderPaint;
    /**
     * Horizontal shift of the gradient in pixels, cycling from -textWidth up to just past 2 times
     * textWidth.
     */
    private int offset;
    private int textWidth;
    private LinearGradient gradient;
    private Matrix matrix;

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        fillPaint = new Paint();
        fillPaint.setColor(getResources().getColor(android.R.color.holo_blue_dark));
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Built once from the first measured width; later size changes keep the original gradient.
        if (textWidth == 0) {
            textWidth = getMeasuredWidth();
            shaderPaint = getPaint();
            // Stops at 0.3, 0.5 and 1.0 of the width; CLAMP keeps white beyond both ends, so only
            // the gray band shows as it moves.
            gradient = new LinearGradient(0, 0, textWidth, 0, new int[]{Color.WHITE, Color.GRAY, Color.WHITE}, new float[]{0.3f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
            shaderPaint.setShader(gradient);
            matrix = new Matrix();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (matrix != null) {
            // With textWidth 200 the step is 40: offset goes 40, 80, up to 400, then 440 exceeds
            // 400 and resets to -200, so the band re-enters from the left.
            offset += textWidth / 5; //偏移慢，则光影流动的速度越慢
            if (offset > 2 * textWidth) {
                offset = -textWidth;
            }
            matrix.setTranslate(offset, 0);
        }
        gradient.setLocalMatrix(matrix);
        // Each draw schedules the next one, keeping the animation running.
        postInvalidateDelayed(100);
    }
}
