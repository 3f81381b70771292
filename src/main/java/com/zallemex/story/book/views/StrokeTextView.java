/*
 * Text view with an outline. A second TextView built from the same attributes and never added to
 * the hierarchy draws the text with a stroke paint, and this view draws its normal fill over it.
 * The copy is kept in step by mirroring layout params, copying the text on measure, measuring with
 * the same specs and laying out at the same bounds.
 */
package com.zallemex.story.book.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallemex.story.R;

public class StrokeTextView extends AppCompatTextView {
    private TextView textView;
    private int textColor;

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textView = new TextView(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        // The outline color comes from the first StrokeTextView attribute. The default 0x00FFFFFF
        // has alpha 0, so with no color set the outline is transparent.
        textColor = typedArray.getColor(0, 0x00FFFFFF);
        typedArray.recycle();
        TextPaint paint = textView.getPaint();
        // Stroke width 5 pixels, with STROKE style so only the glyph outlines are painted.
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        textView.setTextColor(textColor);
        textView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        textView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence charSequence = textView.getText();
        // Copies the text whenever it differs, including the first measure when the copy has none,
        // and asks for a redraw.
        if (charSequence == null || !charSequence.equals(getText())) {
            textView.setText(getText());
            postInvalidate();
        }
        textView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        textView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first and the fill from super on top, so only the outer edge of the
        // stroke stays visible around each glyph.
        textView.draw(canvas);
        super.onDraw(canvas);
    }
}
