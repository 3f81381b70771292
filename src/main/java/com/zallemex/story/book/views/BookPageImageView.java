/*
 * Image view that strokes a 5 dp border in a color resource around whatever image it shows. The
 * paint is built once in the constructor, and onDraw draws the image first so the border lies on
 * top.
 */
package com.zallemex.story.book.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.m4399.framework.utils.DensityUtils;
import com.zallemex.story.R;

public class BookPageImageView extends AppCompatImageView {

    public BookPageImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private Paint paint;
    private int strokeWidth;
    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        strokeWidth = DensityUtils.dip2px(getContext(), 5);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.huang_ffd9bf));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect canvasRect = canvas.getClipBounds();
        // Clip bounds have exclusive right and bottom edges, so they are pulled in by one pixel to
        // keep the stroke on those edges inside the clip. The stroke is centred on the rectangle,
        // so about half its width falls outside.
        canvasRect.bottom -= 1;
        canvasRect.right -= 1;
        canvas.drawRect(canvasRect,paint);
    }
}
