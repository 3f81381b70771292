// Stand-in for FlycoTabLayout (com.flyco.tablayout), which no registry serves: the round badge on a tab.
package com.flyco.tablayout.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

public class MsgView extends TextView {

    private final GradientDrawable shape = new GradientDrawable();

    public MsgView(Context context) {
        super(context);
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(0xFFF43531);
        setBackground(shape);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(10);
    }

    /** Colours the round badge instead of replacing it with a square. */
    @Override
    public void setBackgroundColor(int color) {
        shape.setColor(color);
        setBackground(shape);
    }
}
