/*
 * A fluent builder that collects image-loading options and turns them into a Glide request. Each
 * call to with creates a fresh instance, and the setters only record values in fields. Nothing
 * reaches Glide until an into method calls requestPrepare. requestPrepare checks the preconditions
 * and picks the source: an HTTP URL sent with a header, another string path, or a file. It then
 * chooses GIF or bitmap decoding and the scale transform, and applies caching, size, rotation,
 * thumbnail, animation, listener, placeholder, error image and priority. When requestPrepare
 * declines, it returns null, and the into methods either fall back to a local image or do nothing.
 */
package com.m4399.support.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.utils.ActivityStateUtils;
import com.m4399.framework.utils.UrlUtils;

import java.io.File;
import java.util.UUID;

import timber.log.Timber;

/**
 * 图片加载管理入口
 */

public class ImageProvide {

    private Context context;
    /**
     * When false, the request also gets a random signature, so every load uses a new cache key.
     */
    private boolean diskCacheable = true;
    /**
     * Read only when diskCacheable is true; it then selects the SOURCE strategy instead of ALL.
     */
    private boolean onlyCacheSource;//仅仅缓存原始图片
    private boolean memoryCacheable = true;
    /**
     * When true, HTTP URLs obey the stored IS_WIFI_LOAD_IMAGE setting; when false, they load on
     * any network.
     */
    private boolean wifiLoad = true;//是否遵循仅wifi加载图片的设置


    private boolean animateEnabled = false;
    /**
     * -1 means no scale transform; centerCrop sets 1 and fitCenter sets 2, and the last call wins.
     */
    private int scaleType = -1;
    private boolean asGif = false;
    /**
     * Values of 0 or less mean no resource; errorResId follows the same rule.
     */
    private int placeholderResId;
    /**
     * requestPrepare may fill this from placeholderResId, so a builder reused for another into
     * call keeps the resolved drawable.
     */
    private Drawable placeholderDrawable;
    private int errorResId;
    /**
     * Applied only when both overrideWidth and overrideHeight are nonzero.
     */
    private int overrideWidth;
    private int overrideHeight;
    private int rotateDegrees;
    /**
     * Applied only when positive; 0 means no thumbnail.
     */
    private float thumbnailMultiplier;
    /**
     * If both a non-empty url and a file are set, the url wins, and an empty url counts as unset.
     */
    private String url;
    private File file;
    private ImageRequestListener requestListener;
    /**
     * Starts at Priority.NORMAL; priority(null) keeps the current value.
     */
    private Priority priority = Priority.NORMAL;//优先级

    /**
     * The boolean results of onException and onResourceReady are passed straight back to Glide's
     * RequestListener, and returning true tells Glide the listener handled that event.
     */
    public interface ImageRequestListener<R> {
        void onBefore();

        boolean onException(Exception e);

        boolean onResourceReady(R resource, boolean isFromMemoryCache, boolean isFirstResource);
    }

    /**
     * Private; instances come only from with.
     */
    private ImageProvide(Context context) {
        this.context = context;
    }

    /**
     * 图片管理初始化入口
     */
    public static ImageProvide with(Context context) {
        return new ImageProvide(context);
    }

    /**
     * 加载的图片地址或路径
     */
    public ImageProvide load(String url) {
        this.url = url;
        return this;
    }

    /**
     * Used only when no non-empty url has been set.
     */
    public ImageProvide load(File file) {
        this.file = file;
        return this;
    }

    /**
     * 设置加载的视图以静态图片方式显示
     */
    public ImageProvide asBitmap() {
        // Bitmap decoding is the default, so this only undoes an earlier asGif call.
        this.asGif = false;
        return this;
    }

    public ImageProvide asGif() {
        this.asGif = true;
        return this;
    }

    /**
     * 设置加载中的图片
     */
    public ImageProvide placeholder(int resId) {
        this.placeholderResId = resId;
        return this;
    }

    public ImageProvide placeholder(Drawable placeholder) {
        this.placeholderDrawable = placeholder;
        return this;
    }

    /**
     * 加载失败时，显示的错误图片
     */
    public ImageProvide error(int resId) {
        this.errorResId = resId;
        return this;
    }

    /**
     * 磁盘缓存
     */
    public ImageProvide diskCacheable(boolean cacheable) {
        this.diskCacheable = cacheable;
        return this;
    }


    /**
     * 仅仅缓存原始图片
     */
    public ImageProvide isOnlyCacheSource(boolean onlyCacheSource) {
        this.onlyCacheSource = onlyCacheSource;
        return this;
    }


    /**
     * 内存缓存
     */
    public ImageProvide memoryCacheable(boolean drawableCache) {
        this.memoryCacheable = drawableCache;
        return this;
    }

    /**
     * 加载时是否产生动画
     */
    public ImageProvide animate(boolean enable) {
        this.animateEnabled = enable;
        return this;
    }

    /**
     * 待加载的图片大小，单位px
     *
     * @param width  0表示原始大小
     * @param height 0表示原始大小
     */
    public ImageProvide override(int width, int height) {
        this.overrideWidth = width;
        this.overrideHeight = height;
        return this;
    }

    /**
     * 图片加载后的旋转角度
     */
    public ImageProvide rotateTrans(int degrees) {
        this.rotateDegrees = degrees;
        return this;
    }


    /**
     * Raw listener type; resources are passed to it untyped.
     */
    public ImageProvide listener(ImageRequestListener requestListener) {
        this.requestListener = requestListener;
        return this;
    }


    /**
     * 缩放图片以适应ImageView的尺寸
     */
    public ImageProvide fitCenter() {
        this.scaleType = 2;
        return this;
    }

    public ImageProvide centerCrop() {
        this.scaleType = 1;
        return this;
    }


    /**
     * wifi 加载图片
     */
    public ImageProvide wifiLoad(boolean wifiLoad) {
        this.wifiLoad = wifiLoad;
        return this;
    }


    /**
     * 缩略图
     */
    public ImageProvide thumbnail(float multiplier) {
        this.thumbnailMultiplier = multiplier;
        return this;
    }


    /**
     * 加载优先级
     */
    public ImageProvide priority(Priority priority) {
        if (null != priority) {
            this.priority = priority;
        }
        return this;
    }

    /**
     * 视图加载
     */

    public ImageProvide into(ImageView imageView) {
        // A null view is ignored. A Throwable while building the request is logged and treated
        // like a declined request. The view then shows the error resource, else the placeholder
        // resource, else the placeholder drawable, or stays unchanged if none is set.
        if (imageView == null) {
            return this;
        }
        GenericRequestBuilder beforeRequest = null;
        try {
            beforeRequest = requestPrepare();
        } catch (Throwable throwable) {
            Timber.e(throwable.toString());
        }
        if (beforeRequest == null) {
            if (errorResId > 0) {
                imageView.setImageResource(errorResId);
            } else if (placeholderResId > 0) {
                imageView.setImageResource(placeholderResId);
            } else if (placeholderDrawable != null) {
                imageView.setImageDrawable(placeholderDrawable);
            }
        } else {
            beforeRequest.into(imageView);
        }
        return this;
    }


    /**
     * 自定义视图加载
     */

    public ImageProvide into(Target target) {
        // Unlike the ImageView overload, this one has no try/catch around requestPrepare, and a
        // declined request leaves the target untouched.
        GenericRequestBuilder beforeRequest = requestPrepare();
        if (beforeRequest != null) {
            beforeRequest.into(target);
        }
        return this;
    }


    /**
     * 按照指定的尺寸进行加载
     */
    public ImageProvide into(int width, int height) {
        // Example: into(0, 300) returns without building anything. Valid sizes start a load with
        // no view, and the future that Glide returns is discarded.
        if (width <= 0 || height <= 0) {
            return this;
        }
        GenericRequestBuilder beforeRequest = requestPrepare();
        if (beforeRequest != null) {
            beforeRequest.into(width, height);
        }
        return this;
    }


    /**
     * Returns the configured builder without starting it, or null when there is no source, when
     * ActivityStateUtils reports the context destroyed, or when the wifi rule blocks the load.
     */
    public GenericRequestBuilder requestPrepare() {
        if (TextUtils.isEmpty(url) && file == null) {
            return null;
        }
        //activity处于finish状态
        if (ActivityStateUtils.isDestroy(context)) {
            return null;
        }
        // The wifi rule covers only HTTP URLs, so files and other paths load on any network. It
        // blocks when the stored setting is on and the network type is not 999.
        if (wifiLoad && !TextUtils.isEmpty(url) && UrlUtils.isHttpUrl(url)) {
            boolean isDownSetting = (boolean) Config.getValue(SysConfigKey.IS_WIFI_LOAD_IMAGE);
            boolean isWifi = NetworkStatusManager.getCurrentNetwork().getNetworkType() == 999;
            if (!isWifi && isDownSetting) {
                return null;
            }
        }
        DrawableTypeRequest manager = null;

        if (!TextUtils.isEmpty(url)) {
            if (UrlUtils.isHttpUrl(url)) {
                // HTTP URLs are wrapped in a GlideUrl so that a fixed referer header goes with
                // every request.
                manager = Glide.with(context).load(new GlideUrl(url,
                        new LazyHeaders.Builder().addHeader("referer", "http://www.referer.example").build()));
            } else {
                manager = Glide.with(context).load(url);
            }


        } else {
            // Reached only with an empty url, so the first check guarantees that file is non-null
            // here.
            manager = Glide.with(context).load(file);
        }
        GenericRequestBuilder request = null;
        if (asGif) {
            request = buildGifRequest(manager);
        } else {
            request = buildBitmapRequest(manager);
        }


        // Example: disk caching on and onlyCacheSource off gives ALL, which stores both the
        // original and the transformed result. Disk caching off adds a random UUID signature, so
        // the cache key never matches an earlier load.
        if (diskCacheable) {
            if (onlyCacheSource) {
                request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            } else {
                request.diskCacheStrategy(DiskCacheStrategy.ALL);
            }
        } else {
            request.diskCacheStrategy(DiskCacheStrategy.NONE).signature(new StringSignature(UUID.randomUUID().toString()));
        }

        if (!memoryCacheable) {
            request.skipMemoryCache(true);
        }

        // Example: override(200, 0) leaves the size unchanged, because both values must be
        // nonzero.
        if (overrideWidth != 0 && overrideHeight != 0) {
            request.override(overrideWidth, overrideHeight);
        }

        // Only positive angles apply; a value such as -90 is ignored.
        if (rotateDegrees > 0) {
            request.transform(new RotateTransformation(context, rotateDegrees));
        }

        if (thumbnailMultiplier > 0) {
            request.thumbnail(thumbnailMultiplier);
        }

        if (animateEnabled) {
            request.animate(new ViewPropertyAnimation.Animator() {
                @Override
                public void animate(View view) {
                    // The fade starts at alpha 0 and reaches 1 over 1500 ms, and runs only from
                    // Honeycomb on; older devices get no fade.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        view.setAlpha(0f);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                        animator.setDuration(1500);
                        animator.start();
                    }
                }
            });
        } else {
            // Without animate(true), dontAnimate disables any animation Glide would otherwise
            // apply.
            request.dontAnimate();
        }

        if (requestListener != null) {
            // onBefore fires here, while the request is being built, so it runs even if the caller
            // of requestPrepare never starts the request.
            requestListener.onBefore();
            request.listener(new RequestListener<Object, Object>() {
                @Override
                public boolean onException(Exception e, Object model, Target<Object> target, boolean isFirstResource) {
                    return requestListener.onException(e);
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target<Object> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return requestListener.onResourceReady(resource, isFromMemoryCache, isFirstResource);
                }
            });
        }


        // When no drawable was given, the resource is also resolved into placeholderDrawable, and
        // the next step then replaces the resource placeholder with that drawable. A failed lookup
        // is logged, and the resource placeholder stays in effect.
        if (placeholderResId > 0) {
            request.placeholder(placeholderResId);
            try {
                if (placeholderDrawable == null && context != null) {
                    placeholderDrawable = context.getResources().getDrawable(placeholderResId);
                }
            } catch (Throwable throwable) {
                Timber.e(throwable.toString());
            }

        }
        if (placeholderDrawable != null) {
            request.placeholder(placeholderDrawable);
        }
        if (errorResId > 0) {
            request.error(errorResId);
        }

        // Priority starts at NORMAL and is never null here, because the priority setter ignores
        // null.
        request.priority(priority);
        return request;
    }


    /**
     * Maps scaleType to a transform: 2 gives fitCenter, 1 gives centerCrop, and anything else,
     * such as the default -1, gives none. buildBitmapRequest below does the same for still images.
     */
    private GenericRequestBuilder buildGifRequest(DrawableTypeRequest manager) {
        if (this.scaleType == 2) {
            return manager.asGif().fitCenter();
        } else if (this.scaleType == 1) {
            return manager.asGif().centerCrop();
        }
        return manager.asGif();
    }

    private GenericRequestBuilder buildBitmapRequest(DrawableTypeRequest manager) {
        if (this.scaleType == 2) {
            return manager.asBitmap().fitCenter();
        } else if (this.scaleType == 1) {
            return manager.asBitmap().centerCrop();
        }
        return manager.asBitmap();
    }


    /**
     * 清除与view关联的图片加载
     */
    public static void clear(View view) {
        // Hands the view to Glide.clear, which cancels any load tied to it.
        Glide.clear(view);
    }

}
