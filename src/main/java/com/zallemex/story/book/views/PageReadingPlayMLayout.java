/*
 * Page control that shows a read or unread state. markRead swaps in the read background and tip
 * and shows the looping Lottie animation in place of the unread icon, and markUnread does the
 * reverse. The animation plays only after playAnimation and rests on frame 0 after resetAnimation;
 * markUnread hides it without stopping it.
 */
package com.zallemex.story.book.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.m4399.framework.utils.DensityUtils;
import com.zallemex.story.R;

public class PageReadingPlayMLayout extends ScaleClickConstraintLayout {

    private ImageView readTipView;
    private ImageView unreadIconView;
    private LottieAnimationView audioPlayView;

    public PageReadingPlayMLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageReadingPlayMLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundResource(R.mipmap.mtd_png_page_unread_bg);
        // integer_8 dp converted to pixels and applied as top padding, as in
        // PageReadingPlayLayout.
        int paddingBottom = DensityUtils.dip2px(context, getResources().getInteger(R.integer.integer_8));
        setPadding(0, paddingBottom, 0, 0);
        inflate(context, R.layout.mtd_view_page_reading_play_my, this);
        audioPlayView = findViewById(R.id.v_audio_play);
        unreadIconView = findViewById(R.id.iv_unread_icon);
        readTipView = findViewById(R.id.iv_read_tip);
        audioPlayView.setImageAssetsFolder("animation/pageplaym/images");
        audioPlayView.setAnimation("animation/pageplaym/data.json");
        audioPlayView.setScale(0.3f);
        // Loops forever once played, until resetAnimation cancels it.
        audioPlayView.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void markRead() {
        setBackgroundResource(R.mipmap.mtd_png_page_read_bg);
        audioPlayView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        unreadIconView.setVisibility(View.INVISIBLE);
        readTipView.setImageResource(R.mipmap.mtd_png_tip_read);
    }

    public void markUnread() {
        setBackgroundResource(R.mipmap.mtd_png_page_unread_bg);
        audioPlayView.setVisibility(View.INVISIBLE);
        unreadIconView.setVisibility(View.VISIBLE);
        readTipView.setImageResource(R.mipmap.mtd_png_tip_unread);
    }

    public void playAnimation() {
        audioPlayView.playAnimation();
    }

    public void resetAnimation() {
        // Frame 0 is set before cancelling, so the view rests on its first frame.
        audioPlayView.setFrame(0);
        audioPlayView.cancelAnimation();
    }
}
