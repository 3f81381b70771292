/*
 * Circular image view that builds, at construction, an endlessly repeating linear rotation
 * animator on its own rotation property, and cancels and discards it when detached from the
 * window.
 */
package com.zallemex.story.listen.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import de.hdodenhof.circleimageview.CircleImageView;

public class CoverImageView extends CircleImageView {

    private ObjectAnimator rotationAnimator;

    public CoverImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimator();
    }

    private void initAnimator() {
        rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        // One 0-to-360 turn per 10000 ms, 36 degrees per second; with a linear interpolator and
        // RESTART, the jump from 360 back to 0 looks seamless.
        rotationAnimator.setDuration(10000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            // Only the constructor creates the animator, so after detach the field stays null.
            rotationAnimator = null;
        }
    }
}
