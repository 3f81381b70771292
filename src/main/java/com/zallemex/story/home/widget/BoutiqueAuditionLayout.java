/*
 * Banner driven by a ChargeExt's status: hidden when there is no ChargeExt, shown while status is
 * not 1, and at status 1 switched to its unlocked look and faded out. fadeOut follows the same
 * delayed fade and height collapse as BottomPayView, ending GONE with alpha and layout height
 * restored. It then tells the dismiss listener.
 */
package com.zallemex.story.home.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallemex.story.R;
import com.zallemex.story.home.model.ChargeExt;

public class BoutiqueAuditionLayout extends LinearLayout {

    /**
     * Told once each time a fade finishes; null means no one is told.
     */
    private OnDismissListener dismissListener;
    private View background;
    private ImageView icon;
    private TextView auditionText;

    public BoutiqueAuditionLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public BoutiqueAuditionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Centers the inflated content and sets the bai_ffffff color behind the whole view, while
     * ll_audition_bg carries the inner background that showUnlocked swaps.
     */
    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        setBackgroundColor(ContextCompat.getColor(context, R.color.bai_ffffff));
        LayoutInflater.from(context).inflate(R.layout.mtd_view_boutique_audition, this);
        icon = (ImageView) findViewById(R.id.iv_audition_icon);
        auditionText = (TextView) findViewById(R.id.tv_audition_text);
        background = findViewById(R.id.ll_audition_bg);
    }

    /**
     * Changes only the icon, text and inner background; nothing in this class switches back to the
     * locked look.
     */
    public void showUnlocked() {
        icon.setImageResource(R.mipmap.mtd_png_boutique_unlock);
        auditionText.setText(R.string.boutique_unlock);
        background.setBackgroundResource(R.drawable.mtd_drawable_boutique_tip_unlock_bg);
    }

    public void setAuditionInfo(ChargeExt chargeExt) {
        if (chargeExt == null) {
            setVisibility(GONE);
            return;
        }
        // The look is swapped first so the unlocked text is what fades; if the view is already
        // GONE, fadeOut returns and the view stays hidden.
        if (chargeExt.getStatus() == 1) {
            showUnlocked();
            fadeOut();
        } else {
            setVisibility(VISIBLE);
        }
    }

    public void fadeOut(){
        if (getVisibility() == GONE) {
            return;
        }
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        alphaAnimator.setDuration(500);
        alphaAnimator.setStartDelay(1000);
        final int originalHeight = getHeight();
        final int originalParamsHeight = getLayoutParams().height;
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getLayoutParams().height = getAnimatedHeight(originalHeight, alphaAnimator.getAnimatedFraction());
                requestLayout();
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                // A later show starts from full alpha and the height the view had before.
                setAlpha(1.0f);
                getLayoutParams().height = originalParamsHeight;
                // Runs after the view is GONE and restored, so a listener that shows it again gets
                // full alpha and its earlier layout height.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        alphaAnimator.start();
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * 80 px at fraction 0.5 gives 80 - 40 = 40; a height of 0 comes back unchanged.
     */
    private int getAnimatedHeight(int originHeight, float animFraction) {
        if (originHeight > 0) {
            return originHeight - (int) (originHeight * animFraction);
        }
        return originHeight;
    }

    /**
     * Callback for the end of fadeOut.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
