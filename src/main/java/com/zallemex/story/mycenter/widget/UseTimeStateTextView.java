/*
 * A centered 15 sp text view with a fixed background drawable, whose text colour follows its
 * selected state. drawableStateChanged runs whenever the view's drawable state changes, including
 * on setSelected, and switches the text to white when selected and grey otherwise.
 */
package com.zallemex.story.mycenter.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.zallemex.story.R;

public class UseTimeStateTextView extends TextView {

    private static final int selectedTextColor = Color.parseColor("#ffffff");
    private static final int normalTextColor = Color.parseColor("#666666");

    /**
     * Both constructors take attributes, so the view is created from layout XML or with explicit
     * attributes.
     */
    public UseTimeStateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UseTimeStateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextSize(15);
        setTextColor(normalTextColor);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.mtd_drawable_use_time_tv_bg);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setTextColor(isSelected() ? selectedTextColor : normalTextColor);
    }
}
