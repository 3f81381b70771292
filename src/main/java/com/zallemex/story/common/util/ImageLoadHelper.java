package com.zallemex.story.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;

/**
 * Loads cover images into image views, with the common placeholder while loading and on failure.
 * (Corner marks are loaded by {@link com.zallemex.story.helper.ImageLoadHelper}.)
 */
public class ImageLoadHelper {

    public static void loadImage(String url, Context context, ImageView imageView) {
        loadImage(url, context, imageView, R.drawable.mtd_patch_imageview_placeholder, false);
    }

    public static void loadImageFitCenter(String url, Context context, ImageView imageView, int placeholderRes) {
        loadImage(url, context, imageView, placeholderRes, true);
    }

    /**
     * Plays the GIF when there is one, otherwise shows the still picture.
     */
    public static void loadImageWithGif(String pic, String gif, Context context, ImageView imageView) {
        if (TextUtils.isEmpty(gif)) {
            loadImage(pic, context, imageView);
            return;
        }
        if (context == null || imageView == null) return;
        ImageProvide.with(context).load(gif).asGif()
                .placeholder(R.drawable.mtd_patch_imageview_placeholder)
                .error(R.drawable.mtd_patch_imageview_placeholder)
                .into(imageView);
    }

    private static void loadImage(String url, Context context, ImageView imageView, int placeholderRes, boolean fitCenter) {
        if (context == null || imageView == null) return;
        ImageProvide request = ImageProvide.with(context).load(url).asBitmap()
                .placeholder(placeholderRes).error(placeholderRes);
        if (fitCenter) request.fitCenter();
        request.into(imageView);
    }
}
