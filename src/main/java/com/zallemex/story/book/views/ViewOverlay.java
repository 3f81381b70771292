/*
 * Full-window tint layer. show adds this view to the activity's decor view at full size with a
 * translucent orange color, dismiss removes it, and restore adds it back with the same params.
 */
package com.zallemex.story.book.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class ViewOverlay extends FrameLayout {

    private FrameLayout decorView;
    private WindowManager.LayoutParams layoutParams;
    public ViewOverlay(Context context) {
        super(context);
    }

    public void show(Activity activity) {
        // A finishing activity gets no overlay, and decorView keeps its old value, which is null
        // on a first call.
        if (activity.isFinishing()) {
            return;
        }
        decorView = (FrameLayout) activity.getWindow().getDecorView();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Alpha 64 of 255 makes the tint about a quarter opaque.
        setBackgroundColor(Color.argb(64, 235, 124, 0));
        decorView.addView(this, layoutParams);
    }

    public void dismiss() {
        // Needs an earlier show, since decorView is null until then.
        decorView.removeView(this);
    }

    public void restore() {
        // Meant for after dismiss. Adding the view while it is still attached throws
        // IllegalStateException, because it already has a parent.
        decorView.addView(this, layoutParams);
    }
}
