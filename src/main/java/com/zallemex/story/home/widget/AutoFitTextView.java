/*
 * Text view that fits its text to the view width just before each draw, so the frame being drawn
 * already uses the reduced size.
 */
package com.zallemex.story.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class AutoFitTextView extends AppCompatTextView {

    private Paint paint;
    private float textWidth;

    public AutoFitTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        initPaint();
    }

    /**
     * paint is the view's own paint, so each setTextSize in fitText changes the width measured on
     * the next pass.
     */
    private void initPaint() {
        paint = getPaint();
        paint.setTypeface(getTypeface());
        paint.setTextSize(getTextSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fitText();
        super.onDraw(canvas);
    }

    // Shrinks the text size one pixel at a time until the text fits the view width
    private void fitText(){
        // Example: view width 300, padding 20 and text measuring 290 give 310, so the size drops 1
        // px and the check repeats.
        textWidth = getPaddingLeft() + getPaddingRight() + paint.measureText(getText().toString());
        if (textWidth > getWidth()){
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize()-1);
            fitText();
        }
    }

}
