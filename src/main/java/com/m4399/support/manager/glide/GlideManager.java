/*
 * Loads images into views and targets through Glide from one shared instance. Every public entry
 * first returns silently on a null context, a null view or target, an empty url or a destroyed
 * activity. loadImage has buildRequest pick a bitmap or GIF builder from the url's file name, then
 * has applyRequest set caching and the fade before loading into the view. Http urls are wrapped
 * with a fixed referer header, while other urls go to Glide as plain strings. localOnly and
 * downloadOnly build their own requests for a caller-supplied BaseTarget.
 */
package com.m4399.support.manager.glide;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.signature.StringSignature;
import com.m4399.framework.utils.ActivityStateUtils;
import com.m4399.framework.utils.FilenameUtils;
import com.m4399.framework.utils.UrlUtils;

import java.util.UUID;

/**
 * 应用内图片加载框架
 */
public class GlideManager {

    private static GlideManager instance;
    /**
     * Built once and attached to every GlideUrl this class creates, so each wrapped request
     * carries the same referer header.
     */
    private Headers headers = new LazyHeaders.Builder()
            .addHeader("referer", "http://www.portal.example")
            .build();
    /**
     * Shared by all animated requests. On API 11 and above the view is made fully transparent and
     * then faded to opaque over 1500 ms. On older versions the image appears without animation.
     */
    private ViewPropertyAnimation.Animator fadeAnimator = new ViewPropertyAnimation.Animator() {
        @Override
        public void animate(View view) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                view.setAlpha(0f);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                alphaAnimator.setDuration(1500);
                alphaAnimator.start();
            }
        }
    };

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public synchronized static GlideManager getInstance() {
        if (instance == null) {
            instance = new GlideManager();
        }
        return instance;
    }

    private GlideManager() {

    }

    /**
     * Chooses by file name only: urls that FilenameUtils reports as GIF get the GIF builder, and
     * every other url is decoded as a bitmap.
     */
    private GenericRequestBuilder buildRequest(Context context, String url, int placerholderResId) {
        if (!FilenameUtils.isGif(url)) {
            return buildImageRequest(context, url, placerholderResId);
        }
        return buildGifRequest(context, url, placerholderResId);
    }

    private GenericRequestBuilder buildImageRequest(Context context, String url, int placerholderResId) {
        // Only http urls get the GlideUrl wrapper with the headers. Both branches scale with
        // fitCenter and show the placeholder until the load finishes.
        return UrlUtils.isHttpUrl(url) ? Glide
                .with(context)
                .load(new GlideUrl(url, headers))
                .asBitmap()
                .fitCenter()
                .placeholder(placerholderResId)
                : Glide
                .with(context)
                .load(url)
                .asBitmap()
                .fitCenter()
                .placeholder(placerholderResId);

    }

    private GenericRequestBuilder buildGifRequest(Context context, String url, int placerholderResId) {
        // Without asBitmap Glide may decode the animation, and Integer.MIN_VALUE in both
        // dimensions is Glide's original-size marker, so frames are not downsampled.
        return UrlUtils.isHttpUrl(url) ?
                Glide
                        .with(context)
                        .load(new GlideUrl(url, headers))
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .fitCenter()
                        .placeholder(placerholderResId)
                : Glide
                .with(context)
                .load(url)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .fitCenter()
                .placeholder(placerholderResId);
    }


    private void applyRequest(ImageView img, GenericRequestBuilder request,
                              boolean isCircle, boolean isAllowMemoryCache, boolean hasAnimation) {
        if (request == null) {
            return;
        }

        // true caches source and result on disk. false disables disk caching and adds a random
        // signature, giving each request a fresh cache key so no earlier result is reused.
        if (isAllowMemoryCache) {
            request.diskCacheStrategy(DiskCacheStrategy.ALL);
        } else {
            request.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new StringSignature(UUID.randomUUID().toString()));
        }

        if (hasAnimation) {
            request.animate(fadeAnimator);
        }
        request.into(img);
    }

    public void loadImage(Context context, ImageView img, String url, int placerholderResId,
                          boolean isCircle, boolean isAllowMemoryCache, boolean hasAnimation) {
        if(context == null) {
            return;
        }
        if (img == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Glide.with refuses a destroyed activity, so such loads are dropped here.
        if(ActivityStateUtils.isDestroy(context)) {
            return;
        }

        applyRequest(img, buildRequest(context, url, placerholderResId), isCircle, isAllowMemoryCache, hasAnimation);

    }

    public void loadImage(Context context, final ImageView img, RequestListener listener, String url, int placerholderResId, final boolean isCircle, final boolean isAllowMemoryCache, final boolean hasAnimation) {
        if(context == null) {
            return;
        }
        if (img == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if(ActivityStateUtils.isDestroy(context)) {
            return;
        }

        GenericRequestBuilder request = buildRequest(context, url, placerholderResId);
        request.listener(listener);
        applyRequest(img, request, isCircle, isAllowMemoryCache, hasAnimation);

    }

    public void localOnly(Context context, BaseTarget target, String url) {
        if(context == null) {
            return;
        }
        if (target == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if(ActivityStateUtils.isDestroy(context)) {
            return;
        }

        // Unlike loadImage, the url is never wrapped with the header, and the type is forced:
        // asBitmap for non-GIF names, asGif at original size for GIFs.
        if (!FilenameUtils.isGif(url)) {
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .into(target);

        } else {
            Glide.with(context)
                    .load(url)
                    .asGif()
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .into(target);
        }

    }

    public void downloadOnly(Context context, BaseTarget target, String url) {
        if(context == null) {
            return;
        }
        if (target == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if(ActivityStateUtils.isDestroy(context)) {
            return;
        }

        // Wraps the url with the header even when it is not http, and only fetches the source into
        // the disk cache, handing the target the file instead of a decoded image.
        Glide.with(context)
                .load(new GlideUrl(url, headers))
                .downloadOnly(target);
    }

}
