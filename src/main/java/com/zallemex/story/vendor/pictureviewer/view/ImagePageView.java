/*
 * One page of the pager. For a network image not yet loaded, it shows a progress wheel while Glide
 * downloads the file. For the local file it then picks SubsamplingItemView for large non-GIF
 * images and PhotoImageView for everything else. Any failure shows an error placeholder. The
 * loading and failure flags determine isMoreOperationEnabled, and each change is reported to the
 * listener. ImagePagePool keeps up to five reset pages for reuse, and display only works on a page
 * that has been given a pool by obtain.
 */
package com.zallemex.story.vendor.pictureviewer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.m4399.framework.utils.DensityUtils;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.zallemex.story.R;
import com.zallemex.story.vendor.pictureviewer.model.ImageItem;
import com.zallemex.story.vendor.pictureviewer.model.ImageItem.ImageItemLoader;

import java.io.File;
import java.util.ArrayList;

public class ImagePageView extends RelativeLayout {

    private ImageItem imageItem;
    private ProgressWheel progressWheel;
    /**
     * Together with loadSucceeded this decides isMoreOperationEnabled; reset restores both to
     * these starting values.
     */
    private boolean loading = false;
    private boolean loadSucceeded = true;

    private ImagePagePool pool;
    private OnImageViewerTapListener tapListener;
    private OnMoreOperationEnabledChangedListener moreOperationListener;

    private BaseImageView contentView;
    private ImageView placeholderView;
    /**
     * Kept so that reset can cancel a download that is still running when the page is recycled.
     */
    private SimpleTarget pendingTarget;

    public ImagePageView(Context context) {
        super(context);
        initView(context);
    }
    
    /**
     * The layout is inflated without a parent, and only its progress wheel is used, added directly
     * as a centred square 50 dp wide.
     */
    private void initView(Context context){
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater
                .inflate(R.layout.mtd_view_common_circle_progress_bar, null, false);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar);

        int size = DensityUtils.dip2px(context, 50);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(CENTER_IN_PARENT);
        addView(progressWheel, params);

        ImagePageView pageView = ImagePageView.this;
        setOnClickListener(v -> {
            pageView.dispatchTap(v);
        });
        // Long clicks on the page itself are consumed and do nothing. Long clicks on the image
        // content are routed to dispatchLongTap instead.
        setOnLongClickListener(v -> {
            return consumeLongClick(v);
        });

        // Hides the wheel at start. It also calls notifyOperationState, but no listener is set
        // yet, so nothing is reported.
        hideProgress();
    }

    private void dispatchTap(View view) {
        if (tapListener != null) {
            tapListener.onTap(contentView, view);
        }
    }


    void setPool(ImagePagePool pool) {
        this.pool = pool;
    }

    /**
     * Takes one of three paths. A ready item is shown at once. A network URL that is not ready is
     * downloaded to a local file and then loaded. Any other path is loaded from disk immediately.
     * The placeholder is removed first so a recycled page does not keep an earlier error image.
     */
    public void display(final ImageItem item, OnImageViewerTapListener listener) {
        tapListener = listener;
        removeErrorImage();

        if (!(item.isReady())) {
            if (URLUtil.isNetworkUrl(item.getPath())) {
                showProgress();
               // downloadOnly delivers the cached file as the resource, and the File cast in
               // onResourceReady depends on that.
               pendingTarget = Glide.with(getContext()).load( item.getPath() ).downloadOnly( new SimpleTarget() {
                   @Override
                   public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                       onFileLoaded((File) resource,glideAnimation);
                   }

                   public void onFileLoaded(File resource, GlideAnimation<? super File> animation) {
                       hideProgress();
                       if (resource == null || !resource.exists()) {
                           showLoadFailed();
                           return;
                       }
                       // loadFile can still leave the item not ready, for example when there is no
                       // current activity; showImage then shows the failure image.
                       ImageItemLoader.loadFile(item, resource);
                       showImage(item);
                   }

                   @Override
                   public void onLoadFailed(Exception e, Drawable errorDrawable) {
                       hideProgress();
                       showLoadFailed();
                   }
               });
            } else {
                ImageItemLoader.load(item);
                showImage(item);
            }
        } else {
            showImage(item);
        }
    }

    /**
     * pool is set only by ImagePagePool.obtain, so a page created outside the pool always shows
     * failure.
     */
    private void showImage(ImageItem item) {
        if (pool == null || !item.isReady() || item.getFile() == null || !item.getFile().exists()) {
            showLoadFailed();
            return;
        }
        imageItem = item;
        // Example: a large JPEG gets SubsamplingItemView, while a large GIF or any small image
        // gets PhotoImageView.
        if (!item.isBitmapOnly() && item.isLargeImage()) {
            contentView = new SubsamplingItemView(getContext());
        } else {
            contentView = new PhotoImageView(getContext());
        }
        // Index 0 places the content beneath the progress wheel and any later children.
        addView(contentView, 0, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.display(item);
        contentView.setOnImageViewerTapListener(tapListener);
        // Long clicks on the inner view go to the tap listener's onLongTap.
        contentView.getImageView().setOnLongClickListener(v->{
           return dispatchLongTap(v);
        });
    }

    /**
     * Always returns true, so the long click counts as handled even when no listener is set.
     */
    private boolean dispatchLongTap(View view) {
        if (tapListener != null) {
            tapListener.onLongTap(contentView, view);
        }
        return true;
    }


    private void showProgress() {
        setLoading(true);
        // bringToFront keeps the wheel above content added at index 0.
        progressWheel.bringToFront();
        progressWheel.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressWheel.bringToFront();
        progressWheel.setVisibility(View.GONE);
        setLoading(false);
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        notifyOperationState();
    }

    private void showLoadFailed() {
        showErrorImage();
        loadSucceeded = false;
        notifyOperationState();
    }

    /**
     * Example: during a download this is false; after a failure it stays false until reset.
     */
    public boolean isMoreOperationEnabled() {
        return !loading && loadSucceeded;
    }

    private void notifyOperationState() {
        if (moreOperationListener != null) {
            moreOperationListener.onMoreOperationEnabledChanged(ImagePageView.this,
                    isMoreOperationEnabled());
        }
    }

    /**
     * The placeholder is created once and reused. The parent check prevents adding it a second
     * time, which would throw because the view already has a parent.
     */
    private void showErrorImage() {
        if (placeholderView == null) {
            placeholderView = new ImageView(getContext());
            placeholderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            placeholderView.setImageResource(R.mipmap.mtd_png_pic_load_failed);
        }
        if (placeholderView.getParent() == null) {
            addView(placeholderView, 0, new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void removeErrorImage() {
        if (placeholderView != null && placeholderView.getParent() != null) {
            removeView(placeholderView);
        }
    }

    private static boolean consumeLongClick(View view) {
        return true;
    }

    /**
     * Clears the page so the pool can hand it out for another item, and cancels any pending
     * download. With no content view the method stops after that, and the pool reference stays
     * set.
     */
    public void reset() {
        loading = false;
        loadSucceeded = true;

        imageItem = null;
        tapListener = null;
        moreOperationListener = null;
        if (pendingTarget != null) {
            Glide.clear(pendingTarget);
            pendingTarget = null;
        }
        if (pool == null || contentView == null) {
            return;
        }

        removeView(contentView);
        contentView.release();
        contentView = null;
        pool = null;
    }

    public ImageItem getImageItem() {
        return imageItem;
    }

    public void setOnMoreOperationEnabledChangedListener(OnMoreOperationEnabledChangedListener listener) {
        moreOperationListener = listener;
    }

    public interface OnMoreOperationEnabledChangedListener {
        void onMoreOperationEnabledChanged(ImagePageView obj, boolean state);
    }

    /**
     * obtain takes the oldest stored page or creates a new one when the pool is empty. recycle
     * resets a page before storing it. Access to the list is synchronized on the list itself.
     */
    public static class ImagePagePool {

        private ArrayList<ImagePageView> views = new ArrayList<>( 5 );

        public ImagePageView obtain(Context context) {
            ImagePageView view;
            synchronized (views) {
                if (views.size() <= 0) {
                    view = new ImagePageView(context);
                } else {
                    view = views.remove(0);
                }
            }
            view.setPool(this);
            return view;
        }

        public void recycle(ImagePageView view) {
            if (view == null) {
                return;
            }
            view.reset();

            synchronized (views) {
                // Example: with five pages already stored, a sixth recycled page is still reset
                // but is then dropped.
                if (views.size() < 5 ) {
                    views.add(view);
                }
            }
        }
    }
}
