/*
 * Record button for a page with two looks, an idle icon or a looping Lottie recording animation.
 * showRecording swaps in the animation and the recording tip. stopRecording rewinds and hides the
 * animation, brings back the icon and shows the record-again tip. showRecordTip and
 * showRecordAgainTip change only the tip image.
 */
package com.zallemex.story.book.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.m4399.framework.utils.DensityUtils;
import com.zallemex.story.R;

public class PageReadingRecordLayout extends ScaleClickConstraintLayout {
    private ImageView recordTipView;
    private ImageView recordIconView;
    private LottieAnimationView recordingView;

    public PageReadingRecordLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageReadingRecordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        // Minimum size 100 by 64, read from integer resources as dp and converted to pixels.
        setMinWidth(DensityUtils.dip2px(context, context.getResources().getInteger(R.integer.integer_100)));
        setMinHeight(DensityUtils.dip2px(context, context.getResources().getInteger(R.integer.integer_64)));
        setBackgroundResource(R.mipmap.mtd_png_page_listening_control_bg);
        LayoutInflater.from(context).inflate(R.layout.mtd_view_page_reading_record, this);

        recordIconView = findViewById(R.id.iv_record);
        recordingView = findViewById(R.id.v_recording);
        recordTipView = findViewById(R.id.tv_record_tip);
        recordingView.setImageAssetsFolder("animation/pageplayo/images");
        recordingView.setAnimation("animation/pageplayo/data.json");
        // Scale 0.26, smaller than the 0.3 used by the page play controls.
        recordingView.setScale(0.26f);
        recordingView.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void showRecording() {
        recordIconView.setVisibility(View.INVISIBLE);
        recordingView.setVisibility(View.VISIBLE);
        recordTipView.setImageResource(R.mipmap.mtd_png_page_tip_recording);
        // Playback starts last, after the animation view has been made visible.
        recordingView.playAnimation();
    }

    public void stopRecording() {
        recordIconView.setVisibility(View.VISIBLE);
        // GONE, unlike the INVISIBLE used for the icon, gives up the animation's space while idle.
        recordingView.setVisibility(View.GONE);
        // Set to frame 0 before cancelling, so the hidden view rests on its first frame.
        recordingView.setFrame(0);
        recordingView.cancelAnimation();
        recordTipView.setImageResource(R.mipmap.mtd_png_page_tip_record_again);
    }

    public void showRecordAgainTip() {
        recordTipView.setImageResource(R.mipmap.mtd_png_page_tip_record_again);
    }

    public void showRecordTip() {
        recordTipView.setImageResource(R.mipmap.mtd_png_page_tip_record);
    }
}
