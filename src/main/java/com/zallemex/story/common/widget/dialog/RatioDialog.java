/*
 * Hosts any content inside a ContentLayout container with the default dialog background, and on
 * show sizes the window width to a fraction of the device width. The constructor installs the
 * container as the dialog's real content view. The overridden setContentView variants then swap
 * the container's single child instead of replacing the window content. show applies the width
 * before handing off to SafeDialog.show, and subclasses change the fraction by overriding
 * getWidthRatio.
 */
package com.zallemex.story.common.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.m4399.framework.utils.DeviceUtils;
import com.zallemex.story.R;

public abstract class RatioDialog extends SafeDialog {
    private ContentLayout contentLayout;

    public RatioDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        init();
    }

    /**
     * Runs from the constructor and uses super.setContentView, because this class's own overrides
     * would try to add the container into itself.
     */
    private void init() {
        setCanceledOnTouchOutside(false);
        this.contentLayout = new ContentLayout(getContext());
        setContentBackground(ContextCompat.getDrawable(getContext(), R.drawable.m4399_xml_sharp_dialog_bg));
        super.setContentView(this.contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setContentBackground(Drawable drawable) {
        if (this.contentLayout != null) {
            ViewCompat.setBackground(this.contentLayout, drawable);
        }
    }

    /**
     * Example: a 1080 px wide device with ratio 0.87 gives 939.6, which the int cast truncates to
     * 939. The window height attribute is left as it was.
     */
    protected void applyWidth() {
        int width = (int) (((float) DeviceUtils.getDeviceWidthPixelsAbs(getContext())) * getWidthRatio());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width;
        dialogWindow.setAttributes(lp);
    }

    /**
     * A null view, or one without layout params, gets MATCH_PARENT by WRAP_CONTENT. A null view
     * ends up clearing the container.
     */
    public void setContentView(View view) {
        ViewGroup.LayoutParams params = null;
        if (view != null) {
            params = view.getLayoutParams();
        }
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setContentView(view, params);
    }

    public void setContentView(int layoutResID) {
        // Inflating with a null root gives the view no layout params, so the default MATCH_PARENT
        // by WRAP_CONTENT always applies.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Clearing first keeps at most one child in the container.
        this.contentLayout.removeAllViews();
        if (view != null) {
            this.contentLayout.addView(view, params);
        }
    }

    public void show() {
        // The width is set on every call, even when SafeDialog.show then declines to show.
        applyWidth();
        super.show();
    }

    protected float getWidthRatio() {
        return 0.87f;
    }
}
