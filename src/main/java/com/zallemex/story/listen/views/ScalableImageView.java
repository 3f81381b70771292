package com.zallemex.story.listen.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Image button that dips to 85% and back when clicked.
 */
public class ScalableImageView extends AppCompatImageView {

    public ScalableImageView(Context context) {
        super(context);
    }

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        new ViewAnimator() {
            @Override
            protected void animate(View target) {
                getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.85f, 1f),
                        ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.85f, 1f));
            }
        }.setTarget(this).setDuration(200).start();
        return super.performClick();
    }
}
