package com.zallemex.story.book.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.m4399.framework.utils.ActivityStateUtils;
import com.m4399.support.utils.ImageUtils;
import com.zallemex.story.R;
import com.zallemex.story.helper.AuthHeaders;
import com.zallemex.story.listen.helper.BlurTransformation;

import java.io.File;
import java.util.Map;

/**
 * BookImageLoader
 * 用来加载Book相关的图片
 */

public class BookImageLoader {
    /**
     * Built lazily on the first remote request from AuthHeaders and reused for the life of the
     * process.
     */
    private static Headers requestHeaders;

    /**
     * 加载一张位图
     */
    public static void loadBitmap(Context context, final ImageUtils.ImageRequestListener<Bitmap> listener, String bookId, String fileRelativePath){
        if (context == null) {
            return;
        }
        // Glide does not accept loads for a destroyed activity, so the request is dropped before
        // it reaches Glide.
        if(ActivityStateUtils.isDestroy(context)){
            return;
        }
        // An empty path returns before any listener callback, so the listener hears neither
        // onBefore nor onException.
        if(TextUtils.isEmpty(fileRelativePath)){
            return;
        }

        // Used with downloadOnly, so Glide hands back the downloaded File rather than a decoded
        // image.
        SimpleTarget simpleImageTarget = new SimpleTarget() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onBefore();
                }
            }

            // Decodes at full size; BitmapFactory.decodeFile returns null for an unreadable file,
            // and that null is passed on to the listener.
            public void decodeAndDeliver(File data, GlideAnimation<? super File> transition) {
                if (listener != null) {
                    listener.onResourceReady(BitmapFactory.decodeFile(data.getAbsolutePath()), false, false);
                }
            }

            @Override
            public void onResourceReady(Object resource, GlideAnimation anim) {
                // The cast holds because downloadOnly delivers a File.
                decodeAndDeliver((File)resource, anim);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (listener != null) {
                    listener.onException(e);
                }
            }
        };

        String url = BookFileUtils.getBookResourceUrl(bookId, fileRelativePath);
        // Local copies need no auth headers, so they load straight from the file Uri.
        if (url.startsWith("file://")) {
            Glide.with(context).load(Uri.parse(url)).downloadOnly(simpleImageTarget);
        } else {
            Glide.with(context).load(new GlideUrl(url, getRequestHeaders())).downloadOnly(simpleImageTarget);
        }
    }



    public static void loadBlurredImage(Context context, ImageView iv, String bookId, String fileRelativePath) {
        if (context == null) {
            return;
        }
        if(ActivityStateUtils.isDestroy(context)) {
            return;
        }

        if (iv == null) {
            return;
        }

        String url = BookFileUtils.getBookResourceUrl(bookId, fileRelativePath);
        // Both branches apply the same blur and differ only in the source, a local Uri or a remote
        // URL with headers.
        if (url.startsWith("file://")) {
            Glide.with(context).load(Uri.parse(url)).asBitmap().transform(new BlurTransformation(context, 25)).into(iv);
        } else {
            Glide.with(context).load(new GlideUrl(url, getRequestHeaders())).asBitmap().transform(new BlurTransformation(context, 25)).into(iv);
        }
    }

    public static void loadPlaceholderImage(Context context, ImageView iv, String bookId, String fileRelativePath) {
        if (context == null) {
            return;
        }
        if(ActivityStateUtils.isDestroy(context)) {
            return;
        }

        if (iv == null) {
            return;
        }

        String url = BookFileUtils.getBookResourceUrl(bookId, fileRelativePath);
        if (url.startsWith("file://")) {
            // The local file is already on disk, so Glide's disk cache is skipped; the remote
            // branch caches both the source and the transformed result.
            Glide.with(context).load(Uri.parse(url)).asBitmap().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.mtd_patch_imageview_placeholder).into(iv);
        } else {
            Glide.with(context).load(new GlideUrl(url, getRequestHeaders())).asBitmap().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.mtd_patch_imageview_placeholder).into(iv);
        }
    }

    private static Headers getRequestHeaders(){
        // Null header values are skipped, so only headers with a value are sent.
        if (null == requestHeaders) {
            Map<String, String> headers = AuthHeaders.getHeaders();
            LazyHeaders.Builder builder = new LazyHeaders.Builder();
            for (String s : headers.keySet()) {
                String value = headers.get(s);
                if (value != null) {
                    builder.addHeader(s, value);
                }
            }
            requestHeaders = builder.build();
        }
        return requestHeaders;
    }
}
