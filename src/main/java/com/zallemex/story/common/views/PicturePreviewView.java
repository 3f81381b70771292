/*
 * Shows one picture inside a RelativeLayout, using one of four views: a zoomable PhotoView, a
 * thumbnail ImageView, a GIF ImageView or a round avatar view. loadPicture classifies the source
 * string with judgeLoadType and hands it to a loader, while loadCircleAvatar fills the round view
 * directly. Each loader starts an ImageProvide request whose listener shows or hides two progress
 * wheels and the failure icon, then fits the result by comparing its width/height ratio with the
 * size given to setViewSize, so that call should come first. Taps on the image views go to
 * ViewTapListener, and forced-original GIF outcomes go to GameHubGifLoadListener. Detaching from
 * the window clears all images.
 */
package com.zallemex.story.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.m4399.support.utils.ImageProvide;
import com.m4399.support.widget.CircleImageView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.zallemex.story.R;
import com.zallemex.story.common.util.FileSizeUtils;
import com.zallemex.story.common.util.ImageSizeHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import uk.co.senab.photoview.IPhotoView;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 *
 * 功能：单张图片预览View
 *
 */
public class PicturePreviewView extends RelativeLayout {
    /**
     * Container width and height from setViewSize; fitImageView, fitPhotoView and checkImageSize
     * divide width by height. Before setViewSize both are 0, the ratio is NaN, every comparison
     * with it is false, and CENTER_CROP is chosen.
     */
    private int viewWidth;
    private int viewHeight;
    private PhotoView photoView;
    private ImageView thumbImageView;
    private ImageView gifView;
    private CircleImageView circleImageView;
    private ProgressWheel loadProgress;
    private ProgressWheel preLoadProgress;
    private ImageView failedView;
    /**
     * Reported unchanged to gifLoadListener so the listener can tell which page finished loading.
     */
    private int currentPosition;
    private GameHubGifLoadListener gifLoadListener;
    private ViewTapListener tapListener;
    /**
     * Written on an io thread inside checkImageSize and read on the main thread by its subscriber
     * to choose how the local file is shown.
     */
    private boolean isTallImage;
    private boolean isLargeImage;
    /**
     * Set by judgeLoadType to whether the url ends in ".gif", ignoring case; the ForceOriginal
     * path leaves it unchanged.
     */
    private boolean isGif;

    public PicturePreviewView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflates the layout into this view and caches its children. Only the PhotoView tap handler
     * is set here; the other views get their tap handlers when they are shown. Each handler checks
     * tapListener for null because setOnViewTapListener may never be called.
     */
    private void initViews() {
        inflate(getContext(), R.layout.mtd_view_common_picture_preview_layout, this);
        gifView = (ImageView) findViewById(R.id.gifView);
        thumbImageView = (ImageView) findViewById(R.id.thumbImageView);
        photoView = (PhotoView) findViewById(R.id.photoView);
        circleImageView = (CircleImageView) findViewById(R.id.circle_image_view);
        loadProgress = (ProgressWheel) findViewById(R.id.pb_load);
        preLoadProgress = (ProgressWheel) findViewById(R.id.pb_pre_load);
        failedView = (ImageView) findViewById(R.id.failed_view);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (tapListener != null) {
                    tapListener.closePictureScreen();
                }
            }
        });
    }

    /**
     * 设置预览图的尺寸
     *
     * @param viewWidth
     * @param viewHeight
     */
    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * 设置预览图当前位置
     *
     * @param currentPosition
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * 加载图片
     *
     * @param url，图片链接
     * @param isShowThumbnail，是否显示略缩图
     * @param sizeType，图片尺寸类型
     * @param isOriginal，强制加载原图
     */
    public void loadPicture(final String url, boolean isShowThumbnail, int sizeType, boolean isOriginal) {
        // Dispatches on the load type. For network images, sizeType 1 targets the PhotoView and
        // any other value targets the thumbnail view. In the thumbnail path, sizeType 5 loads
        // straight into the PhotoView with no follow-up full load. ForceOriginal always decodes as
        // a GIF into gifView, whatever the url.
        int loadType = judgeLoadType(url, isShowThumbnail, isOriginal);
        switch (loadType) {
            case LocalImage: // 本地图片
                checkImageSize(url);
                break;
            case NetImage:// 网络图片
                loadImageWithScale(url, sizeType == 1, true);
                break;
            case ShowThumbnail:// 正常模式下现实略缩图通道
                if (sizeType == 5) {
                    photoView.setVisibility(View.VISIBLE);
                } else {
                    showThumbnail();
                }
                loadThumbnail(url, sizeType);
                break;
            case NetGIF:// 网络Gif图片
                showThumbnail();
                loadGifThumbnail(url);
                break;
            case LocalGIF:// 本地Gif图片
                showThumbnail();
                loadGifThumbnail(url);
                break;
            case ForceOriginal:// 强制原图
                showGifView();
                loadGif(url);
                break;
            default:
                break;
        }
    }

    /**
     * 判断加载方式
     *
     * @param url
     * @param isShowThumbnail
     * @param isOriginal
     * @return 加载方式
     */
    private int judgeLoadType(String url, boolean isShowThumbnail, boolean isOriginal) {
        int loadType;
        if (isOriginal) {
            loadType = ForceOriginal;
        } else if (url.startsWith("http")) {// 网络图片
            if (isShowThumbnail) {
                if (url.toLowerCase().endsWith(".gif")) {
                    loadType = NetGIF;
                    isGif = true;
                } else {
                    loadType = ShowThumbnail;
                    isGif = false;
                }
            } else {
                if (url.toLowerCase().endsWith(".gif")) {
                    loadType = NetGIF;
                    isGif = true;
                } else {
                    loadType = NetImage;
                    isGif = false;
                }
            }
        } else {
            isGif = url.toLowerCase().endsWith(".gif");
            if (isGif) {
                loadType = LocalGIF;
            } else {
                loadType = LocalImage;
            }
        }
        return loadType;
    }

    /**
     * Load-type codes returned by judgeLoadType and matched in the loadPicture switch; they only
     * need to be distinct.
     */
    private static final int ShowThumbnail = 0x01;
    private static final int NetImage = 0x02;
    private static final int NetGIF = 0x03;
    private static final int LocalImage = 0x04;
    private static final int LocalGIF = 0x05;
    private static final int ForceOriginal = 0x06;

    /**
     * 显示略缩图
     */
    private void showThumbnail() {
        // Each call installs a new click listener, replacing the previous one.
        thumbImageView.setVisibility(View.VISIBLE);
        thumbImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tapListener != null) {
                    tapListener.closePictureScreen();
                }
            }
        });
    }

    /**
     * 显示Gif View
     */
    private void showGifView() {
        gifView.setVisibility(View.VISIBLE);
        gifView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tapListener != null) {
                    tapListener.closePictureScreen();
                }
            }
        });
    }

    /**
     * 加载圆形头像
     *
     * @param imgUrl
     * @param sideLength
     */
    public void loadCircleAvatar(String imgUrl, int sideLength) {
        // Hides the other views, sizes the round view, then loads from disk cache only, keeping
        // the avatar out of the memory cache, with a default-avatar placeholder.
        showCircleAvatarView(sideLength);

        ImageProvide.with(getContext()).load(imgUrl).asBitmap().animate(false).diskCacheable(true).memoryCacheable(false)
                .placeholder(R.mipmap.m4399_png_common_placeholder_default_avatar)
                .into(circleImageView);

    }

    /**
     * 圆形头像显示
     *
     * @param sideLength，头像显示尺寸
     */
    private void showCircleAvatarView(int sideLength) {
        // Sets the round view to a sideLength by sideLength square, so the avatar fills a fixed
        // box regardless of the bitmap size.
        gifView.setVisibility(View.INVISIBLE);
        thumbImageView.setVisibility(View.INVISIBLE);
        gifView.setVisibility(View.INVISIBLE);
        photoView.setVisibility(View.INVISIBLE);
        circleImageView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = circleImageView.getLayoutParams();
        params.height = sideLength;
        params.width = sideLength;
        circleImageView.setLayoutParams(params);
        circleImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tapListener != null) {
                    tapListener.closePictureScreen();
                }
            }
        });
    }

    /**
     * 当大图显示成功后，隐藏小图，节省内存
     */
    private void hideThumbnail() {
        // Runs once the full image is ready. Clearing the request first stops a pending thumbnail
        // load from refilling the view after its drawable is dropped.
        Glide.clear(thumbImageView);
        thumbImageView.setImageDrawable(null);
        thumbImageView.setVisibility(GONE);
    }

    /**
     * 加载大图
     *
     * @param url
     */
    public void loadPhoto(String url) {
        // Full-size load into the PhotoView, usually started from loadThumbnail once the thumbnail
        // is visible. On success it fits the bitmap and hides loadProgress and the thumbnail. On
        // failure the thumbnail stays visible under the failure icon.
        gifView.setVisibility(GONE);
        photoView.setVisibility(VISIBLE);

        ImageProvide.with(getContext()).load(url).asBitmap().override(Integer.MIN_VALUE, Integer.MIN_VALUE).animate(false).diskCacheable(true).memoryCacheable(true)
                .placeholder(0)
                .listener(new ImageProvide.ImageRequestListener() {
                    @Override
                    public void onBefore() {
                        failedView.setVisibility(GONE);
                    }

                    @Override
                    public boolean onResourceReady(Object resource, boolean isCache, boolean isFirstResource) {
                        fitPhotoView(photoView, (Bitmap) resource);
                        loadProgress.setVisibility(GONE);
                        failedView.setVisibility(GONE);
                        hideThumbnail();
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e) {
                        loadProgress.setVisibility(GONE);
                        failedView.setVisibility(VISIBLE);
                        return false;
                    }
                })
                .into(photoView);
    }

    /**
     * 加载原图模式下的Gif
     *
     * @param url
     */
    private void loadGif(final String url) {

        // Used only by ForceOriginal. Unlike the other loaders, it reports success or failure to
        // gifLoadListener with currentPosition, read when the callback fires.
        ImageProvide.with(getContext()).load(url).asGif().override(Integer.MIN_VALUE, Integer.MIN_VALUE).animate(false).diskCacheable(true).memoryCacheable(true)
                .placeholder(R.drawable.mtd_drawable_small_imageview_placeholder)
                .listener(new ImageProvide.ImageRequestListener() {
                    @Override
                    public void onBefore() {
                        preLoadProgress.setVisibility(VISIBLE);
                        failedView.setVisibility(GONE);
                    }

                    @Override
                    public boolean onResourceReady(Object resource, boolean isCache, boolean isFirstResource) {
                        preLoadProgress.setVisibility(GONE);
                        failedView.setVisibility(GONE);
                        if (gifLoadListener != null) {
                            gifLoadListener.onGifLoaded(currentPosition);
                        }
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e) {
                        preLoadProgress.setVisibility(GONE);
                        failedView.setVisibility(VISIBLE);
                        if (gifLoadListener != null) {
                            gifLoadListener.onGifLoadFailed(currentPosition);
                        }
                        return false;
                    }
                })
                .into(gifView);
    }

    /**
     * 加载略缩图
     *
     * @param url
     * @param sizeType
     */
    private void loadThumbnail(final String url, final int sizeType) {
        // Two-stage load. For sizeType 2, 3 or 6, ImageSizeHelper appends a size suffix to the
        // url; for example, sizeType 2 fetches the suffixed url into thumbImageView. On success,
        // the original unsuffixed url goes to loadPhoto while loadProgress spins. Other sizeTypes
        // fetch the url unchanged in the first stage. sizeType 5 puts the first image into the
        // PhotoView and stops there.
        String urlLoad;
        if (sizeType == 2 || sizeType == 3 || sizeType == 6) {
            urlLoad = ImageSizeHelper.appendSizeSuffix(getContext(), url, ImageSizeHelper.supportedSizes);
        } else {
            urlLoad = url;
        }

        ImageProvide.with(getContext()).load(urlLoad).asBitmap().override(Integer.MIN_VALUE, Integer.MIN_VALUE).animate(false).diskCacheable(true).memoryCacheable(true)
                .placeholder(R.drawable.mtd_drawable_small_imageview_placeholder)
                .listener(new ImageProvide.ImageRequestListener() {
                    @Override
                    public void onBefore() {
                        preLoadProgress.setVisibility(VISIBLE);
                        failedView.setVisibility(GONE);
                    }

                    @Override
                    public boolean onResourceReady(Object resource, boolean isCache, boolean isFirstResource) {
                        preLoadProgress.setVisibility(GONE);
                        if (sizeType == 5) {
                            // 直接显示在PhotoView中
                            fitPhotoView(photoView, (Bitmap) resource);
                            return false;
                        }
                        fitImageView((Bitmap) resource, thumbImageView);
                        failedView.setVisibility(GONE);
                        loadProgress.setVisibility(VISIBLE);
                        loadPhoto(url);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e) {
                        preLoadProgress.setVisibility(GONE);
                        failedView.setVisibility(VISIBLE);
                        return false;
                    }
                })
                .into(sizeType == 5 ? photoView : thumbImageView);
    }

    /**
     * 适应ImageView
     *
     * @param bitmap
     * @param imageView
     */
    private void fitImageView(Bitmap bitmap, ImageView imageView) {
        // Wide pictures fit inside and tall pictures crop to fill. For a 1080x1920 container
        // (0.5625), a 1000x500 bitmap (2.0) gets FIT_CENTER and a 500x2000 bitmap (0.25) gets
        // CENTER_CROP. Equal ratios also crop.
        if (bitmap == null) {
            return;
        }
        float screenHWRatio = (float) viewWidth / (float) viewHeight;
        float picHWRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        if (picHWRatio > screenHWRatio) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * 判断图片大小是否过大
     *
     * @param imgUrl
     */
    private void checkImageSize(final String imgUrl) {
        // observeOn(Schedulers.io()) moves the map step onto an io thread, so the header decode
        // and file-size read stay off the main thread; the second observeOn returns to the main
        // thread for loading. The map returns null, and showImage uses the captured imgUrl rather
        // than its argument.
        Observable.just(imgUrl).observeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        BitmapFactory.Options options = decodeImageBounds(s);
                        int imgHeight = options.outHeight;
                        int imgWidth = options.outWidth;
                        float picHWRatio = (imgWidth * 1f / imgHeight);
                        float screenHWRatio = viewWidth * 1f / viewHeight;
                        if (picHWRatio > screenHWRatio) {
                            isTallImage = false;
                        } else {
                            isTallImage = true;
                        }

                        isLargeImage = FileSizeUtils.getFileSizeKb(imgUrl) > 2000.0;
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        showImage(s);
                    }

                    private void showImage(String s) {
                        // Tall images always go to the PhotoView with an explicit override size.
                        // Otherwise a file over 2000.0 (in getFileSizeKb units) goes to
                        // thumbImageView and a smaller one to the PhotoView, both without the
                        // override. For example, a 3000-unit wide panorama lands in
                        // thumbImageView.
                        if (isTallImage) {
                            loadImageWithScale(imgUrl, true, true);
                        } else {
                            loadImageWithScale(imgUrl, !isLargeImage, false);
                        }
                    }
                });
    }

    /**
     * With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
     * outHeight, so this is a cheap way to read a local file's dimensions.
     */
    public static BitmapFactory.Options decodeImageBounds(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options;
    }

    /**
     * 显示图片，按照比例格式
     *
     * @param imgUrl
     * @param isLarge
     * @param isShowPhotoViewAdded
     */
    private void loadImageWithScale(final String imgUrl, final boolean isLarge, boolean isShowPhotoViewAdded) {
        // isLarge picks both the target view and the fit method: PhotoView with fitPhotoView, or
        // thumbnail with fitImageView. isShowPhotoViewAdded only decides whether
        // override(Integer.MIN_VALUE, Integer.MIN_VALUE) is applied; the two request chains are
        // otherwise identical.
        if (isLarge) {
            photoView.setVisibility(View.VISIBLE);
        } else {
            showThumbnail();
        }
        if (isShowPhotoViewAdded) {
            ImageProvide.with(getContext()).load(imgUrl).asBitmap().override(Integer.MIN_VALUE, Integer.MIN_VALUE).animate(false).diskCacheable(true).memoryCacheable(true)
                    .placeholder(R.drawable.mtd_drawable_small_imageview_placeholder)
                    .listener(new ImageProvide.ImageRequestListener() {
                        @Override
                        public void onBefore() {
                            preLoadProgress.setVisibility(View.VISIBLE);
                            failedView.setVisibility(View.GONE);
                        }

                        @Override
                        public boolean onResourceReady(Object resource, boolean isCache, boolean isFirstResource) {
                            preLoadProgress.setVisibility(View.GONE);
                            failedView.setVisibility(View.GONE);
                            if (isLarge) {
                                fitPhotoView(photoView, (Bitmap) resource);
                            } else {
                                fitImageView((Bitmap) resource, thumbImageView);
                            }
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e) {
                            preLoadProgress.setVisibility(View.GONE);
                            failedView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(isLarge ? photoView : thumbImageView);
        } else {
            ImageProvide.with(getContext()).load(imgUrl).asBitmap().animate(false).diskCacheable(true).memoryCacheable(true)
                    .placeholder(R.drawable.mtd_drawable_small_imageview_placeholder)
                    .listener(new ImageProvide.ImageRequestListener() {
                        @Override
                        public void onBefore() {
                            preLoadProgress.setVisibility(View.VISIBLE);
                            failedView.setVisibility(View.GONE);
                        }

                        @Override
                        public boolean onResourceReady(Object resource, boolean isCache, boolean isFirstResource) {
                            preLoadProgress.setVisibility(View.GONE);
                            failedView.setVisibility(View.GONE);
                            if (isLarge) {
                                fitPhotoView(photoView, (Bitmap) resource);
                            } else {
                                fitImageView((Bitmap) resource, thumbImageView);
                            }
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e) {
                            preLoadProgress.setVisibility(View.GONE);
                            failedView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(isLarge ? photoView : thumbImageView);
        }
    }

    /**
     * 加载略缩模式下的Gif
     *
     * @param url
     */
    private void loadGifThumbnail(String url) {
        // Loads a GIF into the thumbnail view for both network and local GIFs, without setting
        // memoryCacheable. On success it forces FIT_CENTER, whatever the picture's proportions.
        ImageProvide.with(getContext()).load(url).asGif().override(Integer.MIN_VALUE, Integer.MIN_VALUE).animate(false).diskCacheable(true)
                .placeholder(R.drawable.mtd_drawable_small_imageview_placeholder)
                .listener(new ImageProvide.ImageRequestListener() {
                    @Override
                    public void onBefore() {
                        preLoadProgress.setVisibility(VISIBLE);
                        failedView.setVisibility(GONE);
                    }

                    @Override
                    public boolean onResourceReady(Object resource, boolean isCache, boolean isFirstResource) {
                        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        preLoadProgress.setVisibility(GONE);
                        failedView.setVisibility(GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e) {
                        preLoadProgress.setVisibility(GONE);
                        failedView.setVisibility(VISIBLE);
                        return false;
                    }
                })
                .into(thumbImageView);
    }

    /**
     * 按图片比例适配PhotoView
     *
     * @param photoView
     * @param resource
     */
    private void fitPhotoView(final PhotoView photoView, final Bitmap resource) {
        // Same ratio test as fitImageView. A tall picture gets CENTER_CROP, and after the next
        // layout the attacher is dragged by (0, twice the bitmap height), which moves the content
        // downward. This is deferred until layout so the attacher works with the view's measured
        // size. A null bitmap leaves the scale type unchanged.
        if (resource == null) {
            return;
        }
        float screenHWRatio = (float) viewWidth / (float) viewHeight;
        float picHWRatio = (float) resource.getWidth() / (float) resource.getHeight();
        if (picHWRatio > screenHWRatio) {
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        } else {
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // This listener removes itself on its first layout pass, so it runs only once per
            // call of this method.
            photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    photoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The drag is applied only when the PhotoView's implementation is a
                    // PhotoViewAttacher that still holds its ImageView; otherwise nothing moves.
                    IPhotoView implementation = photoView.getIPhotoViewImplementation();
                    if (implementation instanceof PhotoViewAttacher
                            && ((PhotoViewAttacher) implementation).getImageView() != null) {

                        PhotoViewAttacher attacher = (PhotoViewAttacher) implementation;
                        attacher.onDrag(0, (resource.getHeight() * 2));
                    }
                }
            });
        }
    }

    /**
     * 清空本地缓存的图片，节省内存
     */
    public void recycleImages() {
        // Each view is null-checked, then its pending Glide request is cleared before the drawable
        // is dropped, so no late result refills it.
        if (photoView != null) {
            Glide.clear(photoView);
            photoView.setImageDrawable(null);
        }
        if (gifView != null) {
            Glide.clear(gifView);
            gifView.setImageBitmap(null);
        }
        if (thumbImageView != null) {
            Glide.clear(thumbImageView);
            thumbImageView.setImageBitmap(null);
        }
        if (circleImageView != null) {
            Glide.clear(circleImageView);
            circleImageView.setImageBitmap(null);
        }
    }

    /**
     * Gif加载监听器
     */
    public interface GameHubGifLoadListener {
        /**
         * Called only from loadGif, that is, for forced-original loads.
         */
        void onGifLoaded(int position);

        void onGifLoadFailed(int position);
    }

    /**
     * 设置Gif加载监听器
     *
     * @param listener
     */
    public void setOnGameHubGifLoadListener(GameHubGifLoadListener listener) {
        this.gifLoadListener = listener;
    }

    /**
     * 点击监听器
     */
    public interface ViewTapListener {
        /**
         * Called when any of the four image views is tapped while it has a handler: the PhotoView
         * from construction, and the others once they have been shown.
         */
        void closePictureScreen();
    }

    /**
     * @param tapListener 设置点击监听器
     */
    public void setOnViewTapListener(ViewTapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * detach recycle images
     */
    @Override
    protected void onDetachedFromWindow() {
        // Releases every image when the view leaves the window, before the superclass detach runs.
        recycleImages();
        super.onDetachedFromWindow();
    }
}
