package com.zallemex.story.book.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.b.a.d.c.j;
import com.b.a.i_2;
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
     * Built once from AuthHeaders on the first remote load and reused afterwards; later header
     * changes are not picked up.
     */
    private static com.b.a.d.c.e requestHeaders;

    /**
     * 加载一张位图
     */
    public static void loadBitmap(Context context, final ImageUtils.ImageRequestListener<Bitmap> listener, String bookId, String fileRelativePath){
        // Null or destroyed contexts and empty paths return silently; the listener gets no
        // callback at all.
        if (context == null) {
            return;
        }
        if(ActivityStateUtils.isDestroy(context)){
            return;
        }
        if(TextUtils.isEmpty(fileRelativePath)){
            return;
        }

        com.b.a.h.b.g simpleImageTarget = new com.b.a.h.b.g() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onBefore();
                }
            }

            // decodeFile returns null when the file cannot be decoded, so the listener may receive
            // a null bitmap.
            public void decodeAndDeliver(File data, com.b.a.h.a.c_2<? super File> transition) {
                if (listener != null) {
                    listener.onResourceReady(BitmapFactory.decodeFile(data.getAbsolutePath()), false, false);
                }
            }

            @Override
            public void onResourceReady(Object resource, com.b.a.h.a.c_2 anim) {
                // The cast assumes the delivered resource is a File; anything else throws
                // ClassCastException.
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
        if (url.startsWith("file://")) {
            i_2.b(context).a(Uri.parse(url)).a(simpleImageTarget);
        } else {
            i_2.b(context).a(new com.b.a.d.c.d(url, getRequestHeaders())).a(simpleImageTarget);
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
        if (url.startsWith("file://")) {
            i_2.b(context).a(Uri.parse(url)).j().a(new BlurTransformation(context, 25)).a(iv);
        } else {
            i_2.b(context).a(new com.b.a.d.c.d(url, getRequestHeaders())).j().a(new BlurTransformation(context, 25)).a(iv);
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
            // The local branch passes NONE and the remote branch ALL; these differ per branch and
            // should stay that way when editing either.
            i_2.b(context).a(Uri.parse(url)).j().b().a(com.b.a.d.b.b_2.NONE)
                    .a(R.drawable.mtd_patch_imageview_placeholder).a(iv);
        } else {
            i_2.b(context).a(new com.b.a.d.c.d(url, getRequestHeaders())).j().b().a(com.b.a.d.b.b_2.ALL)
                    .a(R.drawable.mtd_patch_imageview_placeholder).a(iv);
        }
    }

    private static com.b.a.d.c.e getRequestHeaders(){
        if (null == requestHeaders) {
            Map<String, String> headers = AuthHeaders.getHeaders();
            j.a_2 builder = new j.a_2();
            for (String s : headers.keySet()) {
                String value = headers.get(s);
                // Headers with null values are left out of the request.
                if (value != null) {
                    builder.a(s, value);
                }
            }
            requestHeaders = builder.a();
        }
        return requestHeaders;
    }
}
