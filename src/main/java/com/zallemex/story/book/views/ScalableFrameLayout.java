/*
 * Frame layout that holds back every click until a short scale animation on the clicked view
 * finishes. setOnClickListener keeps the caller's listener and registers an internal one instead.
 * The internal listener runs a ScaleClickAnimator and calls the saved listener from
 * onAnimationEnd.
 */
package com.zallemex.story.book.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zallemex.story.listen.views.ViewAnimator;

public class ScalableFrameLayout extends FrameLayout {

    private OnClickListener clickListener;
    private OnClickListener internalClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click builds a new animator, so rapid taps each run their own animation and
            // each deliver the click when it ends.
            ScaleClickAnimator scaleClickAnimator = new ScaleClickAnimator(0.8f);
            scaleClickAnimator.setTarget(v).setDuration(200L).start();
            // The listener is added just after start() and still sees the end, which comes later.
            scaleClickAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // clickListener is read only now, so a listener replaced during the animation
                    // is the one that gets the click.
                    animation.removeAllListeners();
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    };

    public ScalableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
        // The caller's listener never reaches the View itself. Passing null still registers the
        // internal one, which then animates without delivering any click.
        super.setOnClickListener(internalClickListener);
    }

    /**
     * Scales the view 1 to scale to 1 on both axes. With REVERSE and one repeat the values play
     * once forward and once back, so 0.8 gives two dips to 80 percent per click.
     */
    private static class ScaleClickAnimator extends ViewAnimator {
        private float scale;

        public ScaleClickAnimator(float scale) {
            this.scale = scale;
        }

        @Override
        protected void animate(View view) {
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1f, scale, 1f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1f, scale, 1f);
            scaleXAnim.setRepeatMode(ValueAnimator.REVERSE);
            scaleYAnim.setRepeatMode(ValueAnimator.REVERSE);
            scaleXAnim.setRepeatCount(1);
            scaleYAnim.setRepeatCount(1);

            getAnimatorSet().play(scaleXAnim).with(scaleYAnim);
        }
    }
}
