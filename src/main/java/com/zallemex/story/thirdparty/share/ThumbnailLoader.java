/*
 * Makes sure a MediaImage holds a bitmap before it is shared, downloading it with Glide when
 * needed and falling back to a bundled default image. Local images get the app icon URL from
 * ConfigManager and the default bitmap if they have none, and report ready at once. Remote images
 * are fetched through loadThumbnailWithRetry. Its ThumbnailTarget decides after each failure
 * whether to retry, give up with onFailed, or drop to the default image. The static fit helpers
 * shrink a bitmap to a size limit through BitmapUtils for the platform SDKs.
 */
package com.zallemex.story.thirdparty.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.m4399.framework.utils.BitmapUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.thirdparty.share2.MediaImage;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 加载缩略图
 */
public class ThumbnailLoader {

    private Context context;
    /**
     * Created lazily by showLoading and set back to null by dismissLoading, so one loader reuses a
     * single dialog across its retry attempts.
     */
    private LoadingDialog loadingDialog;

    public ThumbnailLoader(Context context) {
        this.context = context;
    }

    /**
     * onFailed is reached only through a network error seen by ThumbnailTarget, possibly passed on
     * by the resizing wrapper; every other outcome, including giving up after retries, ends in
     * onReady.
     */
    public interface ThumbnailCallback {
        void onReady();

        void onFailed();
    }

    public void loadThumbnail(MediaImage mediaImage, ThumbnailCallback callback) {
        // A non-remote image has its URL replaced by the app icon URL, and any bitmap it already
        // holds is kept as is.
        if (!mediaImage.isRemote()) {
            mediaImage.setUrl(getShareAppUrl());
            if (!mediaImage.hasBitmap()) {
                Bitmap defaultBitmap = defaultThumbnail();
                mediaImage.setBitmap(defaultBitmap);
            }
            callback.onReady();
        } else {
            if (!mediaImage.hasBitmap()) {
                // Three attempts in total: each non-network failure calls back in with one fewer,
                // and reaching zero stores the default thumbnail instead.
                loadThumbnailWithRetry(mediaImage, callback, 3);
            } else {
                callback.onReady();
            }
        }
    }

    public void loadResizedThumbnail(final MediaImage mediaImage, final ThumbnailCallback callback) {
        if (!mediaImage.isRemote()) {
            mediaImage.setUrl(getShareAppUrl());
            if (!mediaImage.hasBitmap()) {
                Bitmap defaultBitmap = defaultThumbnail();
                mediaImage.setBitmap(defaultBitmap);
            }
            callback.onReady();
        } else {
            // isSendable() lets a remote image that is already usable skip both the download and
            // the resizing.
            if (mediaImage.isSendable()) {
                callback.onReady();
            } else {
                ThumbnailCallback mediaReadyCallback = new ThumbnailCallback() {
                    @Override
                    public void onReady() {
                        // Any exception while resizing still reports ready, leaving whatever
                        // bitmap the image already had.
                        try {
                            Bitmap resizedBitmap =
                                    resizeCenterCrop(mediaImage.getBitmap(), 450, 360);
                            mediaImage.setBitmap(resizedBitmap);
                            callback.onReady();
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onReady();
                        }
                    }

                    @Override
                    public void onFailed() {
                        callback.onFailed();
                    }
                };
                loadThumbnailWithRetry(mediaImage, mediaReadyCallback, 3);
            }
        }
    }

    // 按原图比例缩放，居中绘制到指定尺寸的画布上
    private Bitmap resizeCenterCrop(Bitmap source, int targetWidth, int targetHeight) {
        // A zero target size or an empty source returns the source unchanged, so no zero-size
        // bitmap is created and no ratio below divides by zero.
        if (targetWidth == 0 || targetHeight == 0) {
            return source;
        }

        float width = source.getWidth();
        float height = source.getHeight();

        if (width == 0 || height == 0) {
            return source;
        }

        // The whole source is scaled to fit inside the target with its aspect ratio kept and is
        // centred; the uncovered strips stay transparent in the ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bitmap);

        Paint paint = new Paint();
        cv.drawBitmap(bitmap, 0, 0, paint);

        Rect src = new Rect(0, 0, (int) width, (int) height);
        RectF dst = new RectF();

        float sourceRatio = width / height;
        float targetRatio = targetWidth / (float) targetHeight;
        // For a 450 by 360 target the ratio is 1.25. A 300 by 600 source (0.5) becomes 180 wide,
        // drawn from x 135 to 315 at full height. A 900 by 600 source (1.5) becomes 300 high,
        // drawn from y 30 to 330 at full width.
        if (sourceRatio < targetRatio) {
            float dstWidth = sourceRatio * targetHeight;
            dst.set((targetWidth - dstWidth) / 2, 0, (targetWidth + dstWidth) / 2, targetHeight);
        } else {
            float dstHeight = height / width * targetWidth;
            dst.set(0, (targetHeight - dstHeight) / 2, targetWidth, (targetHeight + dstHeight) / 2);
        }

        cv.drawBitmap(source, src, dst, paint);
        return bitmap;
    }

    private void loadThumbnailWithRetry(MediaImage mediaImage, ThumbnailCallback callback, int retry) {
        // retry counts the attempts still allowed; at zero or below the dialog is closed and the
        // default image is used, so this path ends in onReady and never in onFailed.
        if (retry <= 0) {
            dismissLoading();
            // 三次都加载不了，则用默认图
            Bitmap bitmap = defaultThumbnail();
            mediaImage.setBitmap(bitmap);
            callback.onReady();
            return;
        }
        showLoading();

        // Glide calls the new ThumbnailTarget back through onResourceReady or onLoadFailed; each
        // attempt gets its own target carrying the remaining count.
        Glide.with(context)
                .load(mediaImage.getUrl())
                .asBitmap()
                .into(new ThumbnailTarget(mediaImage, callback, retry));
    }

    private Bitmap defaultThumbnail() {
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.mtd_png_share_default_thumb);
    }

    private String getShareAppUrl() {
        return ConfigManager.getInstance().getAppIconUrl();
    }

    void dismissLoading() {
        if (loadingDialog == null) {
            return;
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Builds the dialog only once, as non-cancelable, and sets its loading message only while it
     * is not showing.
     */
    void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setMessage(R.string.loading);
        }
    }

    class ThumbnailTarget extends SimpleTarget {

        // 相应监听回调的图片设置给哪个mediaImage
        private MediaImage target;
        // 加载结果回调
        private ThumbnailCallback callback;
        // 重试的次数
        private int retries;
        // 是否已经处理过图片，避免重复处理
        private boolean loaded = false;

        public ThumbnailTarget(MediaImage target, ThumbnailCallback callback, int retries) {
            this.target = target;
            this.callback = callback;
            this.retries = retries;
        }

        @Override
        public void onResourceReady(Object obj, GlideAnimation transition) {
            Bitmap b = (Bitmap) obj;
            handleBitmap(b, transition);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // Timeouts and unknown hosts count as network errors. Another IOException whose
            // message starts with the 404 text counts as a bad image. Any other exception, or
            // none, is a plain failure that uses up one retry.
            boolean isNetError = false, isImageError = false;
            if (e != null) {
                if (e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    isNetError = true;
                } else if (e instanceof IOException) {
                    String message = e.getMessage();
                    isImageError = !TextUtils.isEmpty(message) &&
                            message.startsWith("Request failed 404:");
                }
            }

            // loaded guards against handling a second callback on the same target; retries is at
            // least 1 for any target built by loadThumbnailWithRetry, so the first failure always
            // takes this branch.
            boolean shouldRetry = !loaded && retries > 0;
            if (shouldRetry) {
                loaded = true;
                if (isNetError) {
                    // 加载的过程出现了网络异常，比如超时
                    // 网络异常，就不加载了，告诉上层加载失败，让上层提示用户
                    dismissLoading();
                    callback.onFailed();
                } else {
                    // 加载失败，重试剩余的次数
                    int nRetries = retries - 1;
                    if (isImageError) {
                        // 图片异常，不再重试，直接使用应用本身的图标
                        nRetries = 0;
                        target.setUrl(getShareAppUrl());
                    }
                    // Starting at 3, plain failures recurse with 2, 1 and then 0, which ends in
                    // the default image; a 404 jumps straight to 0.
                    loadThumbnailWithRetry(target, callback, nRetries);
                }
            }

            // reset() zeroes retries after every failure, so a later callback on this target finds
            // nothing left to retry.
            reset();
        }

        public void handleBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
            // 停止加载等待动画
            dismissLoading();

            // A second delivery or a null bitmap is ignored; the dialog has already been dismissed
            // either way.
            if (loaded || bitmap == null) {
                return;
            }
            loaded = true;

            Glide.clear(this);
            MediaImage mediaImage = target;
            ThumbnailCallback thumbnailCallback = callback;
            // The bitmap is stored on the MediaImage before onReady, so the callback and the share
            // that follows can read it.
            mediaImage.setBitmap(bitmap);
            thumbnailCallback.onReady();

            reset();
        }

        void reset() {
            target = null;
            callback = null;
            retries = 0;
        }
    }

    /**
     * 32768 is the default limit passed to BitmapUtils.getFitBitmap; the WeChat mini-program
     * builders pass 131072, four times as much, through the two-argument form.
     */
    public static byte[] fitBitmapData(Bitmap thumb) {
        return BitmapUtils.bitmap2Data(BitmapUtils.getFitBitmap(thumb, 32768L));
    }

    public static byte[] fitBitmapData(Bitmap thumb, long maxSize) {
        return BitmapUtils.bitmap2Data(BitmapUtils.getFitBitmap(thumb, maxSize));
    }

    public static Bitmap fitBitmap(Bitmap thumb) {
        return BitmapUtils.getFitBitmap(thumb, 32768L);
    }

}
