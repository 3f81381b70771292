/*
 * Draws attention to a hint view by bouncing it vertically until stopped. attachTo waits for the
 * anchor view's first pre-draw, which comes after layout. It then places the hint horizontally
 * under the anchor's visible center and calls startBounce. stopBounce cancels the animation and
 * hides the hint.
 */
package com.zallemex.story.babyalbums.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.m4399.framework.utils.DensityUtils;

/**
 * 视图弹跳提示
 */

public class HintBounceAnimator {

    private final int centerOffsetPx;
    private final int bounceDistancePx;
    private View targetView;
    private Animator bounceAnimator;

    public HintBounceAnimator(Context context, View view) {
        this.centerOffsetPx = DensityUtils.dip2px(context, 48);
        this.bounceDistancePx = DensityUtils.dip2px(context, 12);
        this.targetView = view;
    }

    public void attachTo(final View view) {
        if (view == null) {
            return;
        }
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the positioning runs only on the first draw.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                // Example: at 3x density the offset is 144 px, so an anchor centered at 540 px
                // puts the hint at 396 px.
                targetView.setTranslationX(rect.centerX() - centerOffsetPx);
                startBounce();
                return true;
            }
        });
    }

    public void startBounce() {
        // Cancelling first keeps repeated calls from running two animators on the same view.
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
        }
        targetView.setVisibility(View.VISIBLE);
        // Moves from 12 dp above down to rest and back every 800 ms, slowing as it nears rest.
        ObjectAnimator bounce = ObjectAnimator.ofFloat(targetView, "translationY", -bounceDistancePx, 0);
        bounce.setDuration(800);
        bounce.setInterpolator(new DecelerateInterpolator());
        bounce.setRepeatCount(ObjectAnimator.INFINITE);
        bounce.setRepeatMode(ObjectAnimator.REVERSE);
        bounce.start();
        this.bounceAnimator = bounce;
    }

    public void stopBounce() {
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
        }
        bounceAnimator = null;
        targetView.setVisibility(View.GONE);
    }
}
