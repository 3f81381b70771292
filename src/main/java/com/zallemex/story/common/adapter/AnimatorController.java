/*
 * Drives one reusable ValueAnimator that counts from 0 to 10000 over 200 ms. Callers read progress
 * through update listeners, since no real property is animated. Each start call tears down the
 * previous animator, builds a fresh one and attaches the caller's update listeners, the caller's
 * lifecycle listener and the stored shared update listener, then starts it. The shared listener
 * from setUpdateListener is reattached to every new animator, so it only needs setting once.
 */
package com.zallemex.story.common.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;

import java.util.List;

public class AnimatorController {

    private final static long ANIMATOR_DURATION = 200;//ms
    private final static float ANIMATION_ANIMATION_START_VALUE = 0.0F;
    private final static float ANIMATION_ANIMATION_END_VALUE = 10000.0F;
    private ValueAnimator animator;
    /**
     * Shared listener kept across restarts; it stays null, and is skipped, until setUpdateListener
     * is called.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener;

    /**
     * The old animator is ended and stripped before the field is replaced, and the shared listener
     * is added after the per-call ones.
     */
    private void restartAnimator(List<ValueAnimator.AnimatorUpdateListener> updateListeners, Animator.AnimatorListener listener) {
        cancelAnimator();
        animator = createAnimator();
        if (updateListeners != null && !updateListeners.isEmpty()) {
            for (ValueAnimator.AnimatorUpdateListener updateListener : updateListeners) {
                animator.addUpdateListener(updateListener);
            }
        }

        animator.addListener(listener);
        if (updateListener != null) {
            animator.addUpdateListener(updateListener);
        }
    }

    private ValueAnimator createAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(ANIMATION_ANIMATION_START_VALUE,
                ANIMATION_ANIMATION_END_VALUE);
        animator.setDuration(ANIMATOR_DURATION);
        return animator;
    }

    public void startAnimation(List<ValueAnimator.AnimatorUpdateListener> updateListeners, Animator.AnimatorListener listener) {
        restartAnimator(updateListeners, listener);
        if (animator != null) {
            if (!animator.isStarted()) {
                animator.start();
            }
        }
    }

    /**
     * Runs the same steps as startAnimation.
     */
    public void playAnimation(List<ValueAnimator.AnimatorUpdateListener> updateListeners, Animator.AnimatorListener listener) {
        restartAnimator(updateListeners, listener);
        if (animator != null) {
            if (!animator.isStarted()) {
                animator.start();
            }
        }
    }

    /**
     * end() jumps to the end value and fires end callbacks to the old listeners before they are
     * removed, so a replaced run still reports completion.
     */
    private void cancelAnimator() {
        if (animator != null) {
            animator.end();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator = null;
        }
    }

    public void setUpdateListener(ValueAnimator.AnimatorUpdateListener updateListener) {
        this.updateListener = updateListener;
    }
}
