/*
 * Gives a host view touch feedback in one of three modes: lowering alpha, drawing a translucent
 * overlay, or a short scale-down animation. Attributes choose the mode and its strength. The host
 * calls refreshState when its drawable state may have changed; that reads the enabled and pressed
 * flags and dispatches to the mode handler. Overlay mode only records a flag and invalidates, so
 * the host must also call drawOverlay from its own drawing. enabledAlpha is captured from the view
 * at construction and can be changed through setBaseAlpha; it is the alpha restored on release.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.zallemex.story.R;

public class ViewHighlighter
{

    /**
     * Black at 30% opacity: 255 × 0.3 = 76.5, which truncates to alpha 76.
     */
    public final static int DEFAULT_COLOR = Color.argb((int) (255 * 0.3f), 0, 0, 0);
    /**
     * 高亮效果透明度
     */
    static final int HIGHLIGHT_MODE_ALPHA = 0;
    /**
     * 高亮效果覆盖层
     */
    static final int HIGHLIGHT_MODE_OVERLAY = 1;
    /**
     * 高亮效果缩放
     */
    static final int HIGHLIGHT_MODE_SCALE = 2;


    /**
     * 是否有触摸按下效果
     */
    boolean pressed;
    /**
     * 高亮效果模式
     */
    int highlightMode;

    float pressedAlpha;
    int highlightColor;
    /**
     * 缩放比例
     */
    float pressedScale;
    /**
     * 是否绘制覆盖层
     */
    boolean drawOverlay;
    /**
     * 默认Drawable透明值，关联View的isEnable属性配置
     */
    float enabledAlpha;


    private int defaultMode = HIGHLIGHT_MODE_ALPHA;

    /**
     * Disabled状态下的透明度
     */
    float disabledAlpha = 0.4f;
    /**
     * 按下缩小动画
     */
    private Animation scaleInAnimation;
    /**
     * 弹起还原动画
     */
    private Animation scaleOutAnimation;

    /**
     * 是否设置子元素的Alpha效果
     */
    boolean applyToChildren = false;

    /**
     * 是否根据enable属性调整透明度
     */
    boolean alphaByEnabled = false;

    /**
     * Its colour is set in the constructor from highlightColor, so that step must follow
     * readAttributes.
     */
    Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View view;

    /**
     * @param defaultMode 0：透明度，1：覆盖层，2：缩小动画
     */
    public ViewHighlighter(View view, Context context, AttributeSet attrs, int defaultMode)
    {
        this.view = view;
        this.defaultMode = defaultMode;
        // Replaced right away by the attribute read, whose default is the same 0.6.
        pressedAlpha = 0.6f;
        readAttributes(context, attrs);
        overlayPaint.setColor(highlightColor);
        overlayPaint.setStyle(Paint.Style.FILL);
        // The view's alpha at construction becomes the alpha used for the released state.
        enabledAlpha = this.view.getAlpha();
    }


    /**
     * @param attrs   View的属性 {@link R.styleable#HighlightView}
     */
    public ViewHighlighter(View view, Context context, AttributeSet attrs)
    {
       this(view,context,attrs,0);
    }


    private void readAttributes(Context context, AttributeSet attrs)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HighlightView);

        // The constructor's defaultMode applies only when the layout gives no mode attribute.
        highlightMode = typedArray.getInt(5, defaultMode);
        pressedAlpha = typedArray.getFloat(1, 0.6f);
        highlightColor = typedArray.getColor(3,
                DEFAULT_COLOR);
        applyToChildren = typedArray.getBoolean(2, false);
        pressedScale = typedArray.getFloat(4, 0.9f);
        alphaByEnabled = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }


    public void refreshState()
    {
        // getDrawableState lists the attribute ids of the states that are on, so enabled and
        // pressed are found by scanning for state_enabled and state_pressed.
        int[] states = view.getDrawableState();
        boolean enabled = false;
        boolean pressed = false;
        for (int state : states)
        {
            if (state == android.R.attr.state_enabled)
            {
                enabled = true;
            } else if (state == android.R.attr.state_pressed)
            {
                pressed = true;
            }
        }

        // With alphaByEnabled, a disabled view is dimmed to disabledAlpha and its press effect is
        // left as it last was; without it, a disabled view is always treated as released.
        if (alphaByEnabled)
        {
            applyAlpha(enabled);
            //根据enable属性调整透明度，若不为enable则不高亮
            if (enabled)
            {
                applyPressed(pressed);
            }
        } else
        {
            //不根据enable属性调整透明度
            applyPressed(enabled ? pressed : false);
        }
    }

    private void applyAlpha(boolean enabled)
    {
        view.setAlpha(enabled ? enabledAlpha : disabledAlpha);
    }

    private void applyPressed(boolean pressed)
    {
        this.pressed = pressed;
        // Mode values outside 0 to 2 record pressed but show no effect.
        switch (highlightMode)
        {
            case HIGHLIGHT_MODE_ALPHA:
                applyAlphaToViews();
                break;
            case HIGHLIGHT_MODE_OVERLAY:
                applyOverlay();
                break;
            case HIGHLIGHT_MODE_SCALE:
                applyAnimation();
                break;
        }
    }

    private void applyAlphaToViews()
    {
        float alphaValue;
        if (pressed)
        {
            alphaValue = pressedAlpha;
            // When pressed with applyToChildren, only the children are dimmed; the early return
            // leaves the group's own alpha untouched.
            if (applyToChildren && view instanceof ViewGroup)
            {
                ViewGroup group = (ViewGroup) view;
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++)
                {
                    group.getChildAt(i).setAlpha(alphaValue);
                }
                return;
            }

        } else
        {
            alphaValue = enabledAlpha;
        }
        // Release restores enabledAlpha on every child, or on the view itself; for a fully opaque
        // view the alpha goes from 0.6 back to 1.0.
        if (applyToChildren && view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                group.getChildAt(i).setAlpha(alphaValue);
            }
        } else
        {
            view.setAlpha(alphaValue);
        }
    }

    private void applyOverlay()
    {
        drawOverlay = pressed;
        //重新绘制顶层
        view.invalidate();
    }

    private void applyAnimation()
    {
        Animation animation;
        if (pressed)
        {
            if (scaleInAnimation == null)
            {
                scaleInAnimation = createScaleAnimation(true);
            }
            animation = scaleInAnimation;
        } else
        {
            if (scaleOutAnimation == null)
            {
                scaleOutAnimation = createScaleAnimation(false);
            }
            animation = scaleOutAnimation;
        }
        Animation oldAnim = view.getAnimation();
        // Skipping an animation that is already attached stops it from restarting when
        // refreshState runs again with the same pressed value.
        if (oldAnim != animation)
        {
            view.startAnimation(animation);
        }
    }

    private Animation createScaleAnimation(boolean scaleDown)
    {
        // Pressing scales from 1 to pressedScale and release scales back; with the default this is
        // 1 → 0.9 → 1, pivoting on the view centre.
        float scaleFrom = scaleDown ? 1 : pressedScale;
        float scaleTo = scaleDown ? pressedScale : 1;
        ScaleAnimation scale = new ScaleAnimation(scaleFrom, scaleTo, scaleFrom, scaleTo,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(50);
        animationSet.setFillEnabled(true);
        // Fill-after holds the end scale, so the view stays shrunk while pressed instead of
        // snapping back after 50 ms.
        animationSet.setFillAfter(true);

        animationSet.addAnimation(scale);
        return animationSet;
    }

    public void drawOverlay(Canvas canvas)
    {
        if (drawOverlay)
        {
            // The overlay fills only the area inside the padding.
            canvas.drawRect(view.getPaddingLeft(), view.getPaddingTop(), view.getWidth() -
                            view.getPaddingRight(), view.getHeight() - view.getPaddingBottom(),
                    overlayPaint
            );
        }
    }

    /**
     * 刷新透明度基值
     *
     * @param alpha 新的基值
     */
    public void setBaseAlpha(float alpha)
    {
        // Only a released, enabled view takes the new base alpha; otherwise the call is ignored.
        // The value is stored, not applied, and shows the next time the released state is applied.
        if (!pressed)
        {
            if (!view.isEnabled())
            {
                return;
            } else
            {
                enabledAlpha = alpha;
            }
        }
    }
}
