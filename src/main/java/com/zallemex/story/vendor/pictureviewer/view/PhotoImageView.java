/*
 * Shows one image with PhotoView zoom and pan. The file is loaded through Glide as a GIF or a
 * bitmap, resized to the item's target size. Single taps are forwarded through dispatchTap, and
 * double taps switch between maximum and minimum scale. After display, a pre-draw listener keeps
 * applying the initial scale until a drawable is present.
 */
package com.zallemex.story.vendor.pictureviewer.view;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zallemex.story.vendor.pictureviewer.model.ImageItem;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class PhotoImageView extends BaseImageView {

    private PhotoView photoView;

    public PhotoImageView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        photoView = new PhotoView(context);
        photoView.setScaleType(ImageView.ScaleType.CENTER);
        addView(photoView, 0, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setZoomTransitionDuration(350);
        PhotoView photo = photoView;
        photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            // The touch point is recorded only when zooming in. Zooming back out reuses the stored
            // point as its focus.
            private float lastTouchX = 0;
            private float lastTouchY = 0;

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (photo == null) {
                    return false;
                }
                dispatchTap(photo);
                // Returns false after forwarding the tap, reporting the event as not handled.
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (photo == null) {
                    return false;
                }
                try {
                    float scale;
                    // Example: with min 1 and max 3 at scale 1, a double tap zooms to 3 around the
                    // tap point; the next double tap returns to 1 around the same point.
                    if (photo.getScale() < photo.getMaximumScale()) {
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        scale = photo.getMaximumScale();
                    } else {
                        scale = photo.getMinimumScale();
                    }
                    // An ArrayIndexOutOfBoundsException thrown by setScale is ignored, and the
                    // double tap is still reported as handled.
                    photo.setScale(scale, lastTouchX, lastTouchY, true);
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    @Override
    public View getImageView() {
        return photoView;
    }

    @Override
    public void display(ImageItem item) {
        if (!isItemDisplayable(item)) {
            return;
        }

        float min = item.getMinScale();
        float max = item.getMaxScale();
        float initial = item.getInitialScale();
        Point point = item.getTargetSize();
        File file = item.getFile();

        // Example: min 1 and max 3 give a middle level of 2, so the three zoom steps are 1, 2 and
        // 3.
        final float middle = (min + max) / 2;
        photoView.setScaleLevels(min, middle, max);
        // asGif keeps GIFs animated. override makes Glide decode at the item's target size rather
        // than at the file's full size.
        if (item.isBitmapOnly()) {
            Glide.with(getContext()).load(file).asGif().override(point.x,
                    point.y).into(photoView);
        } else {
            Glide.with(getContext()).load(file).asBitmap().override(point.x,
                    point.y).into(photoView);
        }

        // The listener sets the initial scale on every pre-draw pass and removes itself only once
        // the drawable has arrived. Because of that it still applies after Glide finishes loading.
        // It returns true each time, so drawing continues.
        photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                photoView.setScale(initial);
                if (photoView.getDrawable() == null) {
                    return true;
                }
                photoView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    public void setMinScale(float scale) {
        photoView.setMinimumScale(scale);
    }

    public float getMinScale() {
        return photoView.getMinimumScale();
    }

    public void setMaxScale(float scale) {
        photoView.setMaximumScale(scale);
    }

    public float getMaxScale() {
        return photoView.getMaximumScale();
    }
}
