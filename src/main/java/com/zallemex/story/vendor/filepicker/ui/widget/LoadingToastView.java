/*
 * Shows a centred "scanning" indicator whose icon spins, or an empty-result tip with the icon
 * hidden. The spin comes from animating the level of the icon's RotateDrawable. showLoading builds
 * a single endless animator the first time it runs and reuses it afterwards. Both hide and
 * showEmptyTip cancel that animator before changing what is visible, so the icon never keeps
 * spinning once it is no longer shown.
 */
package com.zallemex.story.vendor.filepicker.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallemex.story.R;

public class LoadingToastView extends LinearLayout {

    private ImageView loadingIcon;
    private TextView titleView;
    RotateDrawable loadingDrawable;
    ObjectAnimator loadingAnimator;

    public LoadingToastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context)
                .inflate(R.layout.mtd_include_file_picker_loading_toast, this, true);

        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        titleView = (TextView) findViewById(R.id.tv_title);
        // The cast requires the layout's iv_loading image to be a RotateDrawable; any other
        // drawable throws ClassCastException while the view is being constructed.
        loadingDrawable = (RotateDrawable)loadingIcon.getDrawable();
    }

    public void showLoading() {
        loadingIcon.setVisibility(VISIBLE);
        titleView.setText(R.string.scan_file);
        setVisibility(VISIBLE);
        if( loadingAnimator == null){
            // Drawable levels run from 0 to 10000, and RotateDrawable turns each level into an
            // angle between its own from and to degrees. Linear timing over 1000 ms with infinite
            // repeats (-1) gives one steady turn per second.
            loadingAnimator = ObjectAnimator.ofInt(loadingDrawable,"level",0,10000);
            loadingAnimator.setRepeatCount(-1);
            loadingAnimator.setInterpolator(new LinearInterpolator());
            loadingAnimator.setDuration(1000);
        }
        // Without this guard, calling showLoading twice would restart the spin from level 0.
        if( !loadingAnimator.isRunning() ){
            loadingAnimator.start();
        }
    }

    public void hide() {
        stopAnimation();
        setVisibility(GONE);
    }

    /**
     * Does nothing when showLoading has never built the animator.
     */
    public void stopAnimation(){
        if( loadingAnimator != null && loadingAnimator.isRunning() ){
            loadingAnimator.cancel();
        }
    }

    public void showEmptyTip() {
        stopAnimation();
        loadingIcon.setVisibility(GONE);
        titleView.setText(R.string.no_audio_file_tip);
        setVisibility(VISIBLE);
    }
}
