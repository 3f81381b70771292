/*
 * Loads a corner-mark image, looked up by its order in CornerMarkCache, into an ImageView. It
 * hides the view when no path exists and sizes the bitmap from a screen-size check that is
 * computed once per process.
 */
package com.zallemex.story.helper;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.m4399.framework.utils.DensityUtils;
import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.manager.CornerMarkCache;

public class ImageLoadHelper {

    /**
     * Null means not yet computed; isLargeScreen fills it on first use and caches it.
     */
    private static Boolean largeScreen ;

    public static void loadBannerImage(ImageView image, int imageOrder) {
        if (image == null) {
            return;
        }
        String detailImgUrl = CornerMarkCache.getInstance().getMarkPath(imageOrder);
        // An empty or missing mark path hides the view, so stale content does not stay visible.
        if (TextUtils.isEmpty(detailImgUrl)) {
            image.setVisibility(View.GONE);
        } else {
            // The bitmap is decoded to a fixed square of 30dp on large screens and 20dp otherwise;
            // at density 2 that is 60 or 40 pixels.
            ImageProvide.with(image.getContext())
                    .load(CornerMarkCache.getInstance().getMarkPath(imageOrder))
                    .asBitmap()
                    .override(
                            DensityUtils.dip2px(image.getContext(), isLargeScreen() ? 30 : 20),
                            DensityUtils.dip2px(image.getContext(), isLargeScreen() ? 30 : 20))
                    .animate(false)
                    .into(image);
            image.setVisibility(View.VISIBLE);
        }
    }

    public static boolean isLargeScreen() {
        if (largeScreen == null) {
            // Size classes at LARGE or above count, so both large and xlarge layouts get true.
            largeScreen = (BunnyEarsStoryApplication.getInstance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        return largeScreen;
    }
}
