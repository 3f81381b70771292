/*
 * Static entry points that pass image loads on to GlideManager. The loadImage overloads fill in
 * defaults one step at a time until they reach one of two full versions. The defaults are
 * animation off, disk caching on and original-only caching off. The listener version first applies
 * the wifi-only setting, then wraps the caller's listener in a Glide RequestListener. localOnly
 * and downloadOnly build SimpleTargets that forward start, success and failure to an optional
 * listener, and localOnly also puts the result into the view.
 */
package com.m4399.support.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.support.manager.glide.GlideManager;

import java.io.File;

/**
 * Glide加载图片
 */

public class ImageUtils {

    public static void loadImage(Context context, ImageView imageView, String path, int placeholder) {
        loadImage(context, imageView, path, placeholder, false);
    }

    public static void loadImage(Context context, ImageView imageView, String path, int placeholder, boolean animate) {
        loadImage(context, imageView, path, placeholder, animate, true);
    }

    public static void loadImage(Context context, ImageView imageView, String path, int placeholder, boolean animate, boolean diskCacheable) {
        loadImage(context, imageView, path, placeholder, animate, diskCacheable, false);
    }

    /**
     * This version, without a listener, does not read the wifi-only setting itself before calling
     * GlideManager.
     */
    public static void loadImage(Context context, ImageView imageView, String path, int placeholder, boolean animate, boolean diskCacheable, boolean onlyCacheSource) {
        GlideManager.getInstance().loadImage(context, imageView, path, placeholder, animate, diskCacheable, onlyCacheSource);
    }

    public static void loadImage(Context context, final ImageView imageView, ImageRequestListener listener, String path, int placeholder) {
        loadImage(context, imageView, listener, path, placeholder, false);
    }

    public static void loadImage(Context context, final ImageView imageView, ImageRequestListener listener, String path, int placeholder, boolean animate) {
        // Skips the seven-argument overload and passes disk caching on and original-only caching
        // off directly.
        loadImage(context, imageView, listener, path, placeholder, animate, true, false);
    }

    public static void loadImage(Context context, final ImageView imageView, ImageRequestListener listener,
                                 String path, int placeholder, boolean animate, boolean diskCacheable) {

        loadImage(context, imageView, listener, path, placeholder, animate, diskCacheable, false);
    }

    /**
     * 按仅wifi加载图片的设置判断是否加载，并将加载结果回调给listener
     */
    public static void loadImage(Context context, final ImageView imageView, ImageRequestListener listener, String path, int placeholder, boolean animate, boolean diskCacheable, boolean onlyCacheSource) {
        // 开启仅wifi加载图片且当前不是wifi网络时，只显示占位图
        boolean isDownSetting = (boolean) Config.getValue(SysConfigKey.IS_WIFI_LOAD_IMAGE);
        // isWifi holds only when the current network type equals 999.
        boolean isWifi = NetworkStatusManager.getCurrentNetwork().getNetworkType() == 999;
        // Example: with the setting on and a network type other than 999, canLoad is false, so the
        // view gets only the placeholder resource and no request is made. With the setting off,
        // canLoad is true on any network.
        boolean canLoad = isWifi || !isDownSetting;
        if (!canLoad) {
            if (imageView != null) {
                imageView.setImageResource(placeholder);
            }
            return;
        }
        // onException always returns false, so Glide goes on with its own failure handling after
        // notifying the listener. This wrapper never calls onBefore.
        RequestListener glideListener = new RequestListener<Object, Object>() {
            @Override
            public boolean onException(Exception e, Object model, Target<Object> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onException(e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target<Object> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // 资源为空或Bitmap已回收时返回true
                boolean invalid = resource == null;

                // Returning true keeps Glide from setting the resource on the target. A valid
                // resource is reported to the listener only when the target is an ImageViewTarget,
                // and other targets get no callback.
                if (resource != null && (resource instanceof Bitmap) && ((Bitmap) resource).isRecycled()) {
                    invalid = true;
                } else if (!invalid && listener != null && target instanceof ImageViewTarget) {
                    listener.onResourceReady(resource, isFromMemoryCache, isFirstResource);
                }
                return invalid;
            }
        };
        GlideManager.getInstance().loadImage(context, imageView, glideListener, path, placeholder, animate, diskCacheable, onlyCacheSource);
    }

    /**
     * 监听数据加载到视图显示前的数据填充过程
     */
    public interface ImageRequestListener<R> {

        /**
         * 视图加载开始
         */
        public void onBefore();

        /**
         * 视图加载发生异常
         */
        public void onException(Exception e);

        /**
         * 资源视图准备显示
         */
        public void onResourceReady(final R resource, boolean isFromMemoryCache, boolean isFirstResource);


    }

    public static void localOnly(Context context, final ImageView imageView, String path) {
        // Same as the full version, with no listener.
        localOnly(context, imageView, null, path);
    }

    /**
     * 本地图片视图加载
     */
    public static void localOnly(Context context, final ImageView imageView,
                                 final ImageRequestListener listener, String path) {
        // A null view returns before any target is built, so the listener hears nothing.
        if (imageView == null) {
            return;
        }
        // Glide calls onStart when the load begins, and onBefore fires there.
        SimpleTarget target = new SimpleTarget<Object>() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onBefore();
                }
            }

            @Override
            public void onResourceReady(Object resource, GlideAnimation<? super Object> transition) {
                // Bitmaps go through setImageBitmap, and any other resource is cast to Drawable.
                // The listener then receives the resource with both cache flags set to false.
                if (resource instanceof Bitmap) {
                    imageView.setImageBitmap((Bitmap) resource);
                } else {
                    imageView.setImageDrawable((Drawable) resource);
                }
                if (listener != null) {
                    listener.onResourceReady(resource, false, false);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // Only the listener learns of the failure; the view is left as it was.
                if (listener != null) {
                    listener.onException(e);
                }
            }
        };
        GlideManager.getInstance().localOnly(context, target, path);
    }

    /**
     * Downloads the image to a file, with no view involved. On success it hands the listener a
     * Bitmap decoded from that file inside the callback, with both cache flags false. If the file
     * cannot be decoded, decodeFile yields null and the listener receives null.
     */
    public static void downloadOnly(Context context, final ImageRequestListener<Bitmap> listener, String path) {
        SimpleTarget target = new SimpleTarget<File>() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onBefore();
                }
            }

            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> transition) {
                // Without a listener, the download still runs, but the file is not read.
                if (listener != null) {
                    listener.onResourceReady(BitmapFactory.decodeFile(resource.getAbsolutePath()), false, false);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (listener != null) {
                    listener.onException(e);
                }
            }
        };
        GlideManager.getInstance().downloadOnly(context, target, path);
    }
}
