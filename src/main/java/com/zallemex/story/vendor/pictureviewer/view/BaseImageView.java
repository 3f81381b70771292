/*
 * Base for the zoomable image views. It stores the tap listener, forwards taps with itself as the
 * image view, and on release clears Glide requests on the inner view. Subclasses supply the inner
 * view, display, and the scale getters and setters.
 */
package com.zallemex.story.vendor.pictureviewer.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zallemex.story.vendor.pictureviewer.model.ImageItem;

public abstract class BaseImageView extends RelativeLayout {

    private OnImageViewerTapListener tapListener;

    public BaseImageView(Context context) {
        super(context);
    }

    public void setOnImageViewerTapListener(OnImageViewerTapListener listener) {
        tapListener = listener;
    }

    protected void dispatchTap(View view) {
        if (tapListener != null) {
            tapListener.onTap(this, view);
        }
    }

    /**
     * Glide.clear cancels any pending load on the inner view. Nulling the listener stops a
     * recycled page from reporting to an old owner.
     */
    public void release() {
        View view = getImageView();
        if (view != null) {
            Glide.clear(view);
        }
        tapListener = null;
    }

    public abstract View getImageView();

    /**
     * An item is displayable only when it is ready, its file exists, and its min, max and initial
     * scales are all greater than 0. Subclasses return from display without showing anything
     * otherwise.
     */
    protected boolean isItemDisplayable(ImageItem item) {
        if (item == null || !item.isReady()
                || item.getFile() == null || !item.getFile().exists()
                || item.getMinScale() <= 0 || item.getMaxScale() <= 0
                || item.getInitialScale() <= 0) {
            return false;
        }
        return true;
    }

    public abstract void display(ImageItem item);

    public abstract void setMinScale(float scale);

    public abstract float getMinScale();

    public abstract void setMaxScale(float scale);

    public abstract float getMaxScale();
}
