package com.zallemex.story.listen.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * Base of the small click animations: a subclass adds its animators to getAnimatorSet() in
 * animate(target); setTarget builds them, and setDuration and start run the set.
 */
public abstract class ViewAnimator {

    private AnimatorSet animatorSet = new AnimatorSet();

    protected abstract void animate(View target);

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    public ViewAnimator setTarget(View target) {
        animatorSet = new AnimatorSet();
        animate(target);
        return this;
    }

    public ViewAnimator setDuration(long duration) {
        animatorSet.setDuration(duration);
        return this;
    }

    public void start() {
        animatorSet.start();
    }

    public ViewAnimator addListener(Animator.AnimatorListener listener) {
        animatorSet.addListener(listener);
        return this;
    }
}
