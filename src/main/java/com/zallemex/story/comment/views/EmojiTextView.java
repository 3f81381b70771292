/*
 * Comment text view. setHtmlText reduces HTML to plain text, turns emoji patterns into spans
 * through EmojiManager and, when both a line limit and a per-line width are set, ellipsizes to
 * their product. Measuring, setting text and setting gravity retry with the plain string when the
 * framework throws ArrayIndexOutOfBoundsException, and drawing errors are printed and swallowed.
 */
package com.zallemex.story.comment.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zallemex.story.R;
import com.zallemex.story.comment.media.EmojiManager;

public class EmojiTextView extends AppCompatTextView {

    private int maxLines;
    private int maxWidth;

    public EmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Styleable index 1 is read as the width and index 0 as the line count; both default to 0,
        // which turns ellipsizing off.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmojiTextView);
        maxWidth = a.getInt(1, 0);
        maxLines = a.getInt(0, 0);
        a.recycle();
    }

    public void setTextMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setTextMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getTextMaxWidth() {
        return maxWidth;
    }

    public int getTextMaxLines() {
        return maxLines;
    }

    public void setHtmlText(String text) {
        // Null or empty input becomes an empty string; toString() keeps only the text of what Html
        // produced and drops its styling.
        CharSequence span = Html.fromHtml(TextUtils.isEmpty(text) ? "" : text);
        SpannableString string = EmojiManager.getInstance().parseEmojiText(getContext(), span.toString());

        if (getTextMaxLines() > 0 && getTextMaxWidth() > 0) {
            // The available width is lines times width. For example, 2 lines of 300 px allow 600
            // px of text before it is cut with an ellipsis at the end.
            super.setText(TextUtils.ellipsize(string, getPaint(), getTextMaxLines() * getTextMaxWidth(), TextUtils.TruncateAt.END));
        } else {
            super.setText(string);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e) {
            // The retry sets the text as a plain String, which drops all spans, and then measures
            // again.
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try {
            super.setText(text, type);
        } catch (ArrayIndexOutOfBoundsException e) {
            // The String form of setText comes back through this override with a span-free
            // sequence.
            setText(text.toString());
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException e) {
            setText(getText().toString());
            super.setGravity(gravity);
        }
    }
}
