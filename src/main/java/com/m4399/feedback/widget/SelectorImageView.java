/*
 * Gives an ImageView touch feedback that differs by platform level. From API 23 a ripple is set as
 * the view's foreground. On API 21 and 22 every image is wrapped in a RippleDrawable with the
 * image as its content, so the setImage overrides wrap whatever callers pass. Below API 21,
 * drawableStateChanged darkens the image with a color filter while pressed and lowers its alpha
 * while disabled.
 */
package com.m4399.feedback.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.m4399.feedback.R;

public class SelectorImageView extends ImageView {

    /**
     * Read once in the constructor and used for every RippleDrawable this view builds.
     */
    private int rippleColor;

    /**
     * True only while this class has lowered alpha for the disabled state, so re-enabling restores
     * alpha only in that case.
     */
    private boolean dimmedForDisabled;

    public SelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be set before applyRippleEffect, which builds its ripple from this color.
        this.rippleColor = ContextCompat.getColor(getContext(), R.color.ripple_material_light);
        applyRippleEffect();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyRippleEffect() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Wraps the drawable present right after construction; when there is none, the ripple
            // has no content until an image is set.
            super.setImageDrawable(new RippleDrawable(ColorStateList.valueOf(rippleColor), getDrawable(), null));
        } else {
            super.setForeground(new RippleDrawable(ColorStateList.valueOf(rippleColor), null, null));
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Outside API 21–22 the ripple is either absent or on the foreground, so the resource
        // passes through; on 21–22 it is loaded and wrapped so the new image keeps the ripple.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.setImageResource(resId);
            return;
        }
        super.setImageDrawable(new RippleDrawable(ColorStateList.valueOf(rippleColor),
                ContextCompat.getDrawable(getContext(),resId),null));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.setImageDrawable(drawable);
            return;
        }
        // Any drawable set on API 21–22 ends up as the ripple's content, so getDrawable returns
        // the RippleDrawable, not the drawable passed in.
        super.setImageDrawable(new RippleDrawable(ColorStateList.valueOf(rippleColor),
                drawable,null));
    }

    @Override
    protected void drawableStateChanged() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Multiplying each color channel by 0xCC (204) and adding 0 scales it to about 80%, so
            // white 255 becomes 204.
            LightingColorFilter filter = new LightingColorFilter(0xFFCCCCCC, 0);
            int[] states = getDrawableState();
            boolean isEnabled = false;
            boolean isPressed = false;
            // state_enabled appears in the array only while enabled, so its absence means
            // disabled.
            for (int s : states) {
                if (s == android.R.attr.state_enabled) {
                    isEnabled = true;
                } else if (s == android.R.attr.state_pressed) {
                    isPressed = true;
                }
            }
            if (isEnabled && isPressed) {
                setColorFilter(filter);
            } else {
                if (!isEnabled) {
                    setColorFilter(null);
                    // View.setAlpha exists from API 11, so below that a disabled view only loses
                    // the color filter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        setAlpha(0.20f);
                        dimmedForDisabled = true;
                    }
                } else {
                    setColorFilter(null);
                    if (dimmedForDisabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        setAlpha(1f);
                        dimmedForDisabled = false;
                    }
                }
            }
        }
        // Called on every path so the drawables still receive the new state.
        super.drawableStateChanged();
    }
}
