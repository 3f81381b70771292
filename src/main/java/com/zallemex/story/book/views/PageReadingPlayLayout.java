/*
 * Play button for a book page that switches between a frame-animation loading spinner and a
 * looping Lottie playing animation. showLoading and hideLoading flip which of the two is visible.
 * showAudioPlay ends loading and also starts the Lottie loop, and resetAudioPlay rewinds it to
 * frame 0 and stops it.
 */
package com.zallemex.story.book.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.m4399.framework.utils.DensityUtils;
import com.zallemex.story.R;

public class PageReadingPlayLayout extends ScaleClickConstraintLayout {
    private LottieAnimationView audioPlayView;
    private ImageView loadingView;
    private AnimationDrawable loadingDrawable;

    public PageReadingPlayLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageReadingPlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundResource(R.mipmap.mtd_png_page_praise_bg);
        // integer_8 is read as a dp value, converted to pixels and set as top padding.
        int paddingBottom = DensityUtils.dip2px(context, getResources().getInteger(R.integer.integer_8));
        setPadding(0, paddingBottom, 0, 0);

        inflate(context, R.layout.mtd_view_page_reading_play, this);
        audioPlayView = findViewById(R.id.v_audio_play);
        loadingView = findViewById(R.id.iv_loading);
        // The iv_loading drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException during construction.
        loadingDrawable = (AnimationDrawable) loadingView.getDrawable();

        audioPlayView.setImageAssetsFolder("animation/pageplayu/images");
        audioPlayView.setAnimation("animation/pageplayu/data.json");
        audioPlayView.setScale(0.3f);
        // Repeats forever once started, so it runs until resetAudioPlay cancels it.
        audioPlayView.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void showAudioPlay() {
        if (audioPlayView != null) {
            audioPlayView.setVisibility(View.VISIBLE);
            audioPlayView.playAnimation();
        }
        // Unlike hideLoading, this path also starts the Lottie animation.
        loadingDrawable.stop();
        loadingView.setVisibility(View.GONE);
    }

    public void resetAudioPlay() {
        if (audioPlayView != null) {
            // Setting frame 0 before cancelling leaves the view resting on its first frame.
            audioPlayView.setFrame(0);
            audioPlayView.cancelAnimation();
        }
    }

    public void showLoading() {
        loadingDrawable.start();
        loadingView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the animation's space in the layout while the spinner shows.
        audioPlayView.setVisibility(View.INVISIBLE);
    }

    public void hideLoading() {
        loadingDrawable.stop();
        loadingView.setVisibility(View.GONE);
        audioPlayView.setVisibility(View.VISIBLE);
    }
}
