/*
 * A full-width row for the action sheet: a TextView of fixed height, centred, inside a FrameLayout
 * that carries a selector background. The label starts in an opaque grey, and setAlertActionTheme
 * replaces that with the theme's item colour. Unlike ActionButton, this class does not redirect
 * click listeners, so they attach to the frame. The type setter accepts a value but has no effect.
 */
package com.zallemex.story.common.widget.dialog.action;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.m4399.framework.utils.DensityUtils;
import com.zallemex.story.R;

public class ActionItemButton extends FrameLayout {

    private TextView label;

    public ActionItemButton(Context context) {
        this(context, null);
    }

    public ActionItemButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionItemButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        TextView label = new TextView(context);
        // Opaque default text colour, used until setAlertActionTheme replaces it.
        int primaryColor = 0xFF494949;
        label.setTextColor(primaryColor);
        label.setTypeface(Typeface.DEFAULT);
        int textSize = context.getResources().getInteger(R.integer.integer_16);
        label.setTextSize(textSize);
        label.setGravity(Gravity.CENTER);
        this.label = label;
        // The integer resource is read as dp and converted to pixels for the screen density; for
        // example, a value of 52 at density 2.0 gives 104 px.
        int heightPixels = DensityUtils.dip2px(context,
                context.getResources().getInteger(R.integer.integer_52));
        FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, heightPixels);
        addView(label, childParams);

        Drawable background = ContextCompat.getDrawable(context, R.drawable.mtd_drawable_common_item_selector_bg);
        // The compat call sets the background on all supported API levels.
        ViewCompat.setBackground(this, background);
    }

    //--------------------------------------------------------------------------
    //-- Raw Data --------------------------------------------------------------
    //--------------------------------------------------------------------------

    public void setAlertActionType(int alertActionType) {
        // Just ignore; Currently do nothing.
    }

    public void setAlertActionTheme(ActionTheme alertActionTheme) {
        // Uses the theme's item colour, not the button colour that ActionButton uses.
        label.setTextColor(alertActionTheme.getItemColor());
    }

    //--------------------------------------------------------------------------
    //-- Data --------------------------------------------------------------
    //--------------------------------------------------------------------------

    public void setMessage(String message) {
        label.setText(message);
    }

}
