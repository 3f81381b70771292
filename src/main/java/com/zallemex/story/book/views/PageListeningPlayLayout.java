/*
 * Play control that shows one of two looping Lottie audio animations, each paired with a
 * frame-animation loading spinner, plus a header image holding the user icon. The constructor
 * inflates the layout and configures both animations. startPlayAnimation and resetPlayAnimation
 * act on whichever animation is visible, testing the first before the second. startLoading and
 * stopLoading swap one side's animation for its spinner and back, and showHeaderOnly leaves the
 * header in place of the animations.
 */
package com.zallemex.story.book.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.support.utils.ImageUtils;
import com.zallemex.story.R;

public class PageListeningPlayLayout extends ScaleClickConstraintLayout {
    private LottieAnimationView firstAudioAnim;
    private LottieAnimationView secondAudioAnim;
    private ImageView firstLoadingView;
    private ImageView secondLoadingView;
    private AnimationDrawable firstLoadingDrawable;
    private AnimationDrawable secondLoadingDrawable;

    private ImageView headerLogo;

    public PageListeningPlayLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageListeningPlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The minimum size comes from integer resources treated as dp and converted to pixels.
        setMinWidth(DensityUtils.dip2px(context, context.getResources().getInteger(R.integer.integer_100)));
        setMinHeight(DensityUtils.dip2px(context, context.getResources().getInteger(R.integer.integer_64)));
        setBackgroundResource(R.mipmap.mtd_png_page_listening_control_bg);
        LayoutInflater.from(context).inflate(R.layout.mtd_view_page_listening_play, this);
        firstAudioAnim = findViewById(R.id.v_audio_play_0);
        headerLogo = findViewById(R.id.iv_header_logo);
        secondAudioAnim = findViewById(R.id.v_audio_play_1);
        firstLoadingView = findViewById(R.id.iv_loading_0);
        secondLoadingView = findViewById(R.id.iv_loading_1);
        // Both loading images must hold AnimationDrawable drawables in the inflated layout; any
        // other drawable fails this cast in the constructor.
        firstLoadingDrawable = (AnimationDrawable) (firstLoadingView.getDrawable());
        secondLoadingDrawable = (AnimationDrawable) secondLoadingView.getDrawable();
        firstAudioAnim.setImageAssetsFolder("animation/pageplayo/images");
        firstAudioAnim.setAnimation("animation/pageplayo/data.json");
        firstAudioAnim.setScale(0.26f);
        // Infinite repeat keeps each animation looping until resetPlayAnimation cancels it.
        firstAudioAnim.setRepeatCount(ValueAnimator.INFINITE);

        secondAudioAnim.setImageAssetsFolder("animation/pageplayu/images");
        secondAudioAnim.setAnimation("animation/pageplayu/data.json");
        secondAudioAnim.setScale(0.3f);
        secondAudioAnim.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void startPlayAnimation() {
        // If both animations are visible only the first plays; if neither is, nothing happens.
        if (firstAudioAnim != null && firstAudioAnim.getVisibility() == VISIBLE) {
            firstAudioAnim.playAnimation();
        } else if (secondAudioAnim != null && secondAudioAnim.getVisibility() == VISIBLE) {
            secondAudioAnim.playAnimation();
        }
    }

    public void resetPlayAnimation() {
        if (firstAudioAnim != null && firstAudioAnim.getVisibility() == VISIBLE) {
            // Rewinding to frame 0 before cancelling leaves the animation on its first frame
            // rather than where it stopped.
            firstAudioAnim.setFrame(0);
            firstAudioAnim.cancelAnimation();
        } else if (secondAudioAnim != null && secondAudioAnim.getVisibility() == VISIBLE) {
            secondAudioAnim.setFrame(0);
            secondAudioAnim.cancelAnimation();
        }
    }

    /**
     * Starts the spinner chosen by isSecondRle and hides that side's animation while it spins.
     */
    public void startLoading(boolean isSecondRle) {
        if (isSecondRle) {
            secondLoadingDrawable.start();
            // The animation becomes INVISIBLE, not GONE, so it keeps its layout space and the
            // control does not shift while the spinner runs.
            secondLoadingView.setVisibility(VISIBLE);
            secondAudioAnim.setVisibility(INVISIBLE);
        } else {
            firstLoadingDrawable.start();
            firstLoadingView.setVisibility(VISIBLE);
            firstAudioAnim.setVisibility(INVISIBLE);
        }
    }

    public void stopLoading(boolean isSecondRle) {
        if (isSecondRle) {
            secondLoadingDrawable.stop();
            // Afterwards the spinner is GONE and the animation visible again, which is the
            // visibility that startPlayAnimation and resetPlayAnimation check.
            secondLoadingView.setVisibility(GONE);
            secondAudioAnim.setVisibility(VISIBLE);
        } else {
            firstLoadingDrawable.stop();
            firstLoadingView.setVisibility(GONE);
            firstAudioAnim.setVisibility(VISIBLE);
        }
    }


    /**
     * The second animation stays in the layout as INVISIBLE while the first animation and its
     * spinner are removed; the second spinner is left as it is.
     */
    public void showHeaderOnly() {
        if (headerLogo != null) {
            headerLogo.setVisibility(VISIBLE);
        }

        if (secondAudioAnim != null) {
            secondAudioAnim.setVisibility(INVISIBLE);
        }

        if (firstAudioAnim != null) {
            firstAudioAnim.setVisibility(GONE);
        }

        if (firstLoadingView != null) {
            firstLoadingView.setVisibility(GONE);
        }
    }

    public void setUserIcon(String loginUserIcon) {
        // Passes the default user image resource to ImageUtils along with the icon url.
        ImageUtils.loadImage(getContext(), headerLogo, loginUserIcon, R.mipmap.mtd_png_mycenter_user_default);
    }
}
