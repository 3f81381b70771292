/*
 * Receives taps and long taps from the image views, along with the BaseImageView showing the image
 * and the view that was touched.
 */
package com.zallemex.story.vendor.pictureviewer.view;

import android.view.View;

public interface OnImageViewerTapListener {
    void onTap(BaseImageView imageView, View view);
    void onLongTap(BaseImageView rectImageView, View view);
}
