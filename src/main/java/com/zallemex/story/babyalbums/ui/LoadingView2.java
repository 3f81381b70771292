/*
 * Draws a loading indicator from an inflated layout with an image and a tip text, and animates the
 * image through a frame-animation background. Callers start and stop the animation with
 * startLoading and stopLoading.
 */
package com.zallemex.story.babyalbums.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallemex.story.R;

/**
 * 加载状态view
 */
public class LoadingView2 extends LinearLayout {

    private ImageView loadingImage;

    private TextView tipText;

    private Handler handler = new Handler(Looper.getMainLooper());

    public LoadingView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        // 拦截touch事件, 不让事件向下传递(即由此view拦截下方view的事件)
        setClickable(true);
    }

    public LoadingView2(Context context) {
        this(context, null);
    }

    public LoadingView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        inflate(context, R.layout.mtd_view_loading_view, this);
        loadingImage = (ImageView) findViewById(R.id.iv_loading_image);
        tipText = (TextView) findViewById(R.id.tv_loading_tip);
    }

    /**
     * 开始动画
     */
    public void startLoading() {
        // The background drawable is set again on each start, so the AnimationDrawable cast below
        // holds even after stopLoading has cleared it.
        loadingImage.setBackgroundResource(R.drawable.mtd_drawable_loading);
        ((AnimationDrawable) loadingImage.getBackground()).start();
    }

    /**
     * 结束动画
     */
    public void stopLoading() {
        // Resource 0 removes the background drawable, and with it the running animation.
        loadingImage.setBackgroundResource(0);
    }

}
