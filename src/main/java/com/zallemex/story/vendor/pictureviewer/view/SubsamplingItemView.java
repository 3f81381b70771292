/*
 * Shows large images with SubsamplingScaleImageView, which decodes the file through its URI in
 * tiles rather than as one whole bitmap. Clicks on the inner view are forwarded through
 * dispatchTap. display applies the item's min and max scale and opens the image at its initial
 * scale.
 */
package com.zallemex.story.vendor.pictureviewer.view;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zallemex.story.vendor.pictureviewer.model.ImageItem;

import java.io.File;

public class SubsamplingItemView extends BaseImageView {

    private SubsamplingScaleImageView imageView;

    public SubsamplingItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        imageView = new SubsamplingScaleImageView(context);
        imageView.setDoubleTapZoomDuration(350);
        addView(imageView, 0, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(v-> dispatchTap(v));
    }

    @Override
    public View getImageView() {
        return imageView;
    }

    @Override
    public void display(ImageItem item) {
        if (!isItemDisplayable(item)) {
            return;
        }

        float min = item.getMinScale();
        float max = item.getMaxScale();
        float initial = item.getInitialScale();
        File file = item.getFile();

        // The limits are set before the image, so they are already in place when it loads.
        imageView.setMinScale(min);
        imageView.setMaxScale(max);

        ImageSource source = ImageSource.uri(Uri.fromFile(file));
        // ImageViewState takes a scale, a centre point in source coordinates and an orientation.
        // Here that is the item's initial scale, the point (0, 0) and rotation 0.
        ImageViewState state = new ImageViewState(initial, new PointF(0, 0), 0);
        imageView.setImage(source, state);
    }

    public void setMinScale(float scale) {
        imageView.setMinScale(scale);
    }

    public float getMinScale() {
        return imageView.getMinScale();
    }

    public void setMaxScale(float scale) {
        imageView.setMaxScale(scale);
    }

    public float getMaxScale() {
        return imageView.getMaxScale();
    }
}
