/*
 * A TextView with optional rounded-corner clipping and pressed/selected colors for background and
 * text, read from styled attributes. The constructor reads four corner radii, each falling back to
 * a shared radius, and four colors. It then builds a StateListDrawable background and a
 * ColorStateList for the text. draw clips the whole view to a rounded rectangle whenever any
 * radius is positive. Setters rebuild the matching state list; setRadius takes dp while the
 * attributes are pixel dimensions.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zallemex.story.R;

public class ColorTextView extends AppCompatTextView {

    private Path clipPath;
    private RectF clipBounds;
    private float[] radii;
    private int topLeftRadius;
    private int topRightRadius;
    private int bottomLeftRadius;
    private int bottomRightRadius;

    private int defaultColor, pressColor;
    private int defaultTextColor, pressTextColor;
    private Drawable defaultDrawable, pressDrawable;

    public ColorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorTextView);

        // Shared radius for corners without their own attribute. Every radius defaults to 0, which
        // turns clipping off.
        int r = ta.getDimensionPixelOffset(6, 0);

        topLeftRadius = ta.getDimensionPixelOffset(3, r);

        topRightRadius = ta.getDimensionPixelOffset(8, r);

        bottomLeftRadius = ta.getDimensionPixelOffset(2, r);

        bottomRightRadius = ta.getDimensionPixelOffset(7, r);

        // Backgrounds default to fully transparent and text to opaque black. applyBackgroundColors
        // and applyTextColors treat these defaults as "not set".
        defaultColor = ta.getColor(0, 0x00000000);
        pressColor   = ta.getColor(4, 0x00000000);

        defaultTextColor = ta.getColor(1, 0xff000000);
        pressTextColor   = ta.getColor(5, 0xff000000);

        ta.recycle();

        applyStyle();
    }

    private void applyStyle() {
        applyBackgroundColors();
        applyTextColors();
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping before super.draw cuts the background to the corners as well as the text.
        if (hasRadius()) canvas.clipPath(getPath());
        super.draw(canvas);
    }

    private Path getPath() {
        if (clipPath == null) {
            clipPath = new Path();
        }
        clipPath.reset();
        // Rebuilt on each draw from the current size, reusing one Path and RectF rather than
        // allocating per frame.
        clipPath.addRoundRect(getRectF(), getRadii(), Path.Direction.CW);
        return clipPath;
    }

    private RectF getRectF() {
        if (clipBounds == null) {
            clipBounds = new RectF();
        }
        clipBounds.set(0,0, getWidth(), getHeight());
        return clipBounds;
    }

    /**
     * Built once and cached. Path.addRoundRect reads x/y pairs in the order top-left, top-right,
     * bottom-right, bottom-left, so setRadius must null the cache for new radii to apply.
     */
    private float[] getRadii() {
        if (radii == null) {
            radii = new float[8];
            radii[0] = topLeftRadius;
            radii[1] = topLeftRadius;
            radii[2] = topRightRadius;
            radii[3] = topRightRadius;
            radii[4] = bottomRightRadius;
            radii[5] = bottomRightRadius;
            radii[6] = bottomLeftRadius;
            radii[7] = bottomLeftRadius;
        }
        return radii;
    }

    private void applyBackgroundColors() {
        // Both colors fully transparent leaves the current background as is. Otherwise this
        // replaces any drawables set earlier. A StateListDrawable uses the first matching entry,
        // so the empty default goes last.
        if (defaultColor != 0x00000000 || pressColor != 0x00000000) {
            defaultDrawable = new ColorDrawable(defaultColor);
            pressDrawable   = new ColorDrawable(pressColor);

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, this.pressDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, this.pressDrawable);
            stateListDrawable.addState(new int[]{} /* default */, this.defaultDrawable);

            setBackgroundDrawable(stateListDrawable);
        }
    }

    private void applyBackgroundDrawables() {
        // The fields also hold the ColorDrawables from applyBackgroundColors, so setting one
        // drawable keeps the other color.
        if (defaultDrawable != null || pressDrawable != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, this.pressDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, this.pressDrawable);
            stateListDrawable.addState(new int[]{} /* default */, this.defaultDrawable);

            setBackgroundDrawable(stateListDrawable);
        }
    }

    private void applyTextColors() {
        // Both colors opaque black leaves the current text color untouched. Otherwise selected and
        // pressed share pressTextColor, and every other state uses defaultTextColor.
        if (defaultTextColor != 0xff000000 || pressTextColor != 0xff000000) {

            int[][] states = new int[][] {
                    new int[]{android.R.attr.state_selected},
                    new int[]{android.R.attr.state_pressed},
                    new int[]{}
            };

            int[] colors = new int[] {
                    pressTextColor,
                    pressTextColor,
                    defaultTextColor
            };
            setTextColor(new ColorStateList(states, colors));
        }
    }

    @SuppressWarnings("unused")
    public void setDefaultColor(int color) {
        defaultColor = color;
        applyBackgroundColors();
    }
    @SuppressWarnings("unused")
    public void setPressColor(int color) {
        pressColor = color;
        applyBackgroundColors();
    }

    @SuppressWarnings("unused")
    public void setDefaultDrawable(Drawable drawable) {
        defaultDrawable = drawable;
        applyBackgroundDrawables();
    }
    @SuppressWarnings("unused")
    public void setPressDrawable(Drawable drawable) {
        pressDrawable = drawable;
        applyBackgroundDrawables();
    }

    public void setDefaultTextColor(int color) {
        defaultTextColor = color;
        applyTextColors();
    }
    public void setPressTextColor(int color) {
        pressTextColor = color;
        applyTextColors();
    }

    public void setRadius(int radius) {
        // Takes dp: 4 at density 3 becomes 12px for every corner.
        radius = dpToPx(radius);
        topLeftRadius = radius;
        topRightRadius = radius;
        bottomRightRadius = radius;
        bottomLeftRadius = radius;
        radii = null;
        invalidate();
    }

    @SuppressWarnings("unused")
    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private boolean hasRadius() {
        return bottomLeftRadius > 0 || topLeftRadius > 0 || bottomRightRadius > 0 || topRightRadius > 0;
    }
}
