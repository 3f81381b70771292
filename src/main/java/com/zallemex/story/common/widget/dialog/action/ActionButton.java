/*
 * A dialog row button: a FrameLayout holding one centred TextView that fills it. Text and colour
 * come from setMessage and the ActionTheme's button colour. Click listeners are passed to the
 * label, which covers the whole frame; long-click listeners are not redirected and stay on the
 * frame. setActionSelectorStyle takes the button's position in the row (one of the four style
 * constants) and chooses a selector background for the label. Only below API 16 does it also pad
 * the frame by the separator thickness.
 */
package com.zallemex.story.common.widget.dialog.action;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zallemex.story.R;

public class ActionButton extends FrameLayout {

    /**
     * Position codes given by ButtonsDialog.show(): a lone button, the first, an inner one and the
     * last.
     */
    public static final int STYLE_ONE = 0;
    public static final int STYLE_LEFT = 1;
    public static final int STYLE_MIDDLE = 2;
    public static final int STYLE_RIGHT = 3;

    private TextView label;

    public ActionButton(Context context) {
        this(context, null);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        TextView label = new TextView(context);
        int primaryColor = ContextCompat.getColor(context, R.color.dialog_btn_default_color);
        label.setTextColor(primaryColor);
        label.setTypeface(Typeface.DEFAULT);
        int textSize = context.getResources().getInteger(R.integer.integer_16);
        // The single-argument setTextSize takes scaled pixels, so the integer resource is used as
        // an sp value.
        label.setTextSize(textSize);
        label.setGravity(Gravity.CENTER);
        this.label = label;
        FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(label, childParams);
    }

    //--------------------------------------------------------------------------
    //-- Target --------------------------------------------------------------
    //--------------------------------------------------------------------------

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // label is null until initView has run, so a listener set before then is dropped.
        if (label != null) {
            label.setOnClickListener(l);
        }
    }

    //--------------------------------------------------------------------------
    //-- Raw Data --------------------------------------------------------------
    //--------------------------------------------------------------------------

    public void setAlertActionType(int alertActionType) {
        // Just ignore; Currently do nothing.
    }

    public void setAlertActionTheme(ActionTheme alertActionTheme) {
        // Throws if the theme is null; AlertAction's builder keeps its theme non-null.
        label.setTextColor(alertActionTheme.getButtonColor());
    }

    //--------------------------------------------------------------------------
    //-- Data --------------------------------------------------------------
    //--------------------------------------------------------------------------

    public void setMessage(String message) {
        label.setText(message);
    }

    //--------------------------------------------------------------------------
    //-- UI --------------------------------------------------------------
    //--------------------------------------------------------------------------

    public void setActionSelectorStyle(int style) {
        int defaultSeparatorLineHeight = 0;
        // Without resources the separator size stays 0, so no padding is added.
        if (getResources() != null) {
            defaultSeparatorLineHeight = getResources().getDimensionPixelSize(R.dimen.defaultSeparatorLineHeight);
        }

        int backgroundResId = 0;
        int paddingLeft = 0;
        // A style outside the four constants leaves the resource id at 0, which removes the
        // label's background.
        switch (style) {
            case STYLE_ONE:
                backgroundResId = R.drawable.mtd_drawable_selector_dialog_button_one;
                paddingLeft = 0;
                break;
            case STYLE_LEFT:
                backgroundResId = R.drawable.mtd_drawable_selector_dialog_button_left;
                paddingLeft = 0;
                break;
            case STYLE_MIDDLE:
                backgroundResId = R.drawable.mtd_drawable_selector_dialog_button_middle;
                paddingLeft = defaultSeparatorLineHeight;
                break;
            case STYLE_RIGHT:
                backgroundResId = R.drawable.mtd_drawable_selector_dialog_button_right;
                paddingLeft = defaultSeparatorLineHeight;
                break;
        }

        label.setBackgroundResource(backgroundResId);
        // Example: below API 16, a middle or right button with a 1 px separator gets 1 px of
        // padding on the left and top, and a left or lone button gets only the top 1 px. On newer
        // versions the padding is not touched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setPadding(paddingLeft, defaultSeparatorLineHeight, 0, 0);
        }
    }

}
