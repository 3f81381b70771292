/*
 * Makes a ConstraintLayout bounce when clicked and only then pass the click on. setOnClickListener
 * keeps the caller's listener in clickListener and registers the internal scaleClickListener
 * instead. A click therefore first starts a BounceAnimation on the clicked view, and the stored
 * listener receives that view once the animation ends.
 */
package com.zallemex.story.book.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.zallemex.story.listen.views.ViewAnimator;

public class ScaleClickConstraintLayout extends ConstraintLayout {

    public ScaleClickConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleClickConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * May be null: clicks still bounce, but nothing is forwarded.
     */
    private OnClickListener clickListener;

    private OnClickListener scaleClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // A new animation is built on every click, shrinking to 0.8 of full size.
            BounceAnimation animation = new BounceAnimation(0.8f);
            animation.setTarget(v).setDuration(200).start();
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears the ended animator's listeners before handing the click on.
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

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        // Even a null listener registers the internal one, so the layout stays clickable.
        super.setOnClickListener(scaleClickListener);
    }

    private static class BounceAnimation extends ViewAnimator {

        private float scale;

        public BounceAnimation(float scale) {
            this.scale = scale;
        }

        @Override
        protected void animate(View target) {
            ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, scale, 1.0f);
            ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, scale, 1.0f);
            bounceAnimX.setRepeatMode(ObjectAnimator.REVERSE);
            bounceAnimY.setRepeatMode(ObjectAnimator.REVERSE);
            // Each axis runs 1.0 to 0.8 to 1.0, and REVERSE with one repeat plays that path once
            // more, so the view dips twice before resting at full size.
            bounceAnimX.setRepeatCount(1);
            bounceAnimY.setRepeatCount(1);

            getAnimatorSet().play(bounceAnimX).with(bounceAnimY);
        }
    }
}
