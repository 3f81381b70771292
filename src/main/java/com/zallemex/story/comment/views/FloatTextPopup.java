/*
 * Shows a short text, "+1" by default, in a transparent popup above an anchor view, floats it
 * upward while fading it, then dismisses itself. The constructor builds and sizes the window once
 * through initView. showAt places the window over the anchor and starts the animation on the text,
 * and the animation's end listener closes the popup.
 */
package com.zallemex.story.comment.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FloatTextPopup extends PopupWindow {
    private AnimationSet animationSet;
    /**
     * Extra height in pixels added to the window above the bottom-aligned text, giving the text
     * room to rise.
     */
    private int baseOffsetY = 60;
    private int durationMs = 500;
    private float endAlpha = 0.0f;
    private boolean needsRebuild = false;
    private int startOffsetY = 0;
    private float startAlpha = 1.0f;
    private int textSize = 14;
    private int textColor = Color.parseColor("#FC4B5A");
    private String text = "+1";
    private TextView textView = null;
    private Context context = null;
    /**
     * Equals baseOffsetY, so text starting at the window's bottom finishes its rise at the
     * window's top edge.
     */
    private int travelDistance = this.baseOffsetY;

    public FloatTextPopup(Context context){
        super(context);
        this.context = context;
        this.initView();
    }

    private void initView() {
        RelativeLayout relativeLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // RelativeLayout rules 14 and 12 are CENTER_HORIZONTAL and ALIGN_PARENT_BOTTOM, so the
        // text starts centered at the bottom of the window.
        layoutParams.addRule(14);
        layoutParams.addRule(12);
        this.textView = new TextView(this.context);
        this.textView.setIncludeFontPadding(false);
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) this.textSize);
        this.textView.setTextColor(this.textColor);
        this.textView.setText(this.text);
        this.textView.setLayoutParams(layoutParams);
        relativeLayout.addView(this.textView);
        setContentView(relativeLayout);
        int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int makeMeasureSpec2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The text is measured with unbounded specs so that its natural size can fix the window
        // size before the popup is ever shown.
        this.textView.measure(makeMeasureSpec, makeMeasureSpec2);
        setWidth(this.textView.getMeasuredWidth());
        setHeight(this.baseOffsetY + this.textView.getMeasuredHeight());
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(false);
        // With touch and focus off, taps go to the window underneath rather than to the popup.
        setTouchable(false);
        setOutsideTouchable(false);
        this.animationSet = createAnimation();
        // Style 0 turns off the window's own enter and exit animation, so only the text moves.
        setAnimationStyle(0);
    }

    public void showAt(View view) {
        if (!isShowing()) {
            // The x offset centers the popup on the anchor. The y offset lifts it by the anchor's
            // height plus its own height, so its bottom rests on the anchor's top. Example: an
            // anchor of 100x40 and a popup of 30x80 give xoff 50-15=35 and yoff -(40+80)=-120.
            showAsDropDown(view, (view.getWidth() / 2) - (getWidth() / 2), -(view.getHeight() + getHeight()));
            if (this.animationSet == null || this.needsRebuild) {
                this.animationSet = createAnimation();
                this.needsRebuild = false;
            }
            this.textView.startAnimation(this.animationSet);
        }
    }

    /**
     * Pairs a move from startOffsetY to -travelDistance pixels with a fade from startAlpha to
     * endAlpha, both running over durationMs.
     */
    private AnimationSet createAnimation() {
        this.animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, (float) this.startOffsetY, (float) (-this.travelDistance));
        AlphaAnimation alphaAnimation = new AlphaAnimation(this.startAlpha, this.endAlpha);
        this.animationSet.addAnimation(translateAnimation);
        this.animationSet.addAnimation(alphaAnimation);
        this.animationSet.setDuration((long) this.durationMs);
        this.animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (FloatTextPopup.this.isShowing()) {
                    // Dismissal is posted rather than run inside the end callback, so the popup
                    // closes on a later pass of this thread's message loop.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            FloatTextPopup.this.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return this.animationSet;
    }

}
