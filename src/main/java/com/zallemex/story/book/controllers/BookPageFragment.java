/*
 * Shows one book page: an HTML subtitle that scrolls inside its TextView, and a page image that
 * Glide decodes as a bitmap and that is then resized off the main thread. newInstance puts the
 * page and a guideline fraction in the arguments, and initData reads them back. initView builds
 * the views, maxSide and the Glide target, then calls bindPage, which needs those fields set. Each
 * loaded bitmap goes to scaleAndShow, is resized by scaleBitmap on an io thread and is set on the
 * image view on the main thread.
 */
package com.zallemex.story.book.controllers;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.constraint.Guideline;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.support.controllers.BaseFragment;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.book.model.PageInfo;

import core.log.Logger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookPageFragment extends BaseFragment {

    private ImageView coverView;
    private TextView subtitleView;
    private PageInfo page;
    /**
     * Fraction of the layout height at which the top guideline sits; the reader passes its
     * measured header ratio here.
     */
    private float guidePercent;

    public static BookPageFragment newInstance(PageInfo page, float fl) {
        BookPageFragment fragment = new BookPageFragment();
        // The values go in the arguments, so a fragment that the system recreates gets them back.
        Bundle args = new Bundle();
        args.putSerializable("intent.extra.book.page", page);
        args.putFloat("intent.extra.guide.percent", fl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        page = (PageInfo) bundle.getSerializable("intent.extra.book.page");
        guidePercent = bundle.getFloat("intent.extra.guide.percent");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_view_read_page_layout;
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        Guideline guideline = (Guideline) mainView.findViewById(R.id.guide_top);
        guideline.setGuidelinePercent(guidePercent);

        coverView = (ImageView) mainView.findViewById(R.id.iv_pic);
        subtitleView = (TextView) mainView.findViewById(R.id.tv_book_subtitle);
        subtitleView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Length in pixels that scaleBitmap gives to the longer side of every image, converted
        // from a dp integer resource using the screen density.
        maxSide = DensityUtils.dip2px(BunnyEarsStoryApplication.getInstance(), getResources().getInteger(R.integer.integer_320));

        // Created once per view and reused by every bindPage call; Glide hands the decoded bitmap
        // to scaleAndShow.
        imageTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                scaleAndShow(resource);
            }
        };
        bindPage(page);
    }

    /**
     * Does nothing for a null page; otherwise it needs subtitleView and imageTarget, so it may
     * only run after initView.
     */
    public void bindPage(PageInfo page) {
        if (page == null) {
            return;
        }
        subtitleView.setText(Html.fromHtml(page.getTitle()));
        // skipMemoryCache keeps the bitmap out of Glide's memory cache, which matters because
        // scaleBitmap recycles the bitmap it receives.
        Glide.with(BunnyEarsStoryApplication.getInstance())
                .load(page.getImgUrl())
                .asBitmap()
                .skipMemoryCache(true)
                .into(imageTarget);
    }

    private SimpleTarget<Bitmap> imageTarget;

    private int maxSide;

    private void scaleAndShow(Bitmap src) {
        // A failure while scaling reaches onLoadError, which does nothing, so the image view keeps
        // what it showed before.
        Observable.just(src)
                .map(BookPageFragment.this::scaleBitmap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BookPageFragment.this::showImage, BookPageFragment::onLoadError);
    }

    private Bitmap scaleBitmap(Bitmap src) {
        int oriWidth = src.getWidth();
        int oriHeight = src.getHeight();

        int targetWidth;
        int targetHeight;
        float oriRatio = (oriWidth * 1.0f) / (oriHeight * 1.0f);

        Logger.e("width = %s, height = %s, maxWidth = %s", oriWidth, oriHeight, maxSide);

        // Every branch below ends the same way: the longer side becomes maxSide and the other side
        // keeps the aspect ratio, with width winning a tie, so small images are enlarged as well.
        // Example with maxSide 640: 1280x960 gives 640x480, and 200x400 gives 320x640.
        if (oriWidth >= maxSide && oriHeight >= maxSide) {
            if (oriRatio >= 1.0f) {
                // 以width为基础做运算
                targetWidth = maxSide;
                // Integer division truncates, e.g. 1000x333 with maxSide 640 gives height 213, not
                // 213.12.
                targetHeight = maxSide * oriHeight / oriWidth;
            } else {
                // 以height为基础做运算
                targetHeight = maxSide;
                targetWidth = maxSide * oriWidth / oriHeight;
            }
        } else if (oriWidth >= maxSide) {
            // 以width为基础做运算
            targetWidth = maxSide;
            targetHeight = maxSide * oriHeight / oriWidth;
        } else if (oriHeight >= maxSide) {
            // 以height为基础做运算
            targetHeight = maxSide;
            targetWidth = maxSide * oriWidth / oriHeight;
        } else {
            // width和height都不大于maxSide
            if (oriRatio >= 1.0f) {
                // 以width为基础做运算
                targetWidth = maxSide;
                targetHeight = maxSide * oriHeight / oriWidth;
            } else {
                // 以height为基础做运算
                targetHeight = maxSide;
                targetWidth = maxSide * oriWidth / oriHeight;
            }
        }

        // The two scale factors are computed separately because truncation can make them differ
        // slightly, e.g. 0.64 wide and about 0.6396 high for the 1000x333 case.
        float ratioWidth = targetWidth / (oriWidth * 1.0f);
        float ratioHeight = targetHeight / (oriHeight * 1.0f);

        Matrix matrix = new Matrix();
        matrix.postScale(ratioWidth, ratioHeight);
        // filter true smooths the scaled pixels; createBitmap may return src itself when the
        // matrix leaves the size unchanged.
        Bitmap result = Bitmap.createBitmap(src, 0, 0, oriWidth, oriHeight, matrix, true);
        // src is recycled here unless it is itself the result, so callers must not touch it after this call.
        if (result != src) {
            src.recycle();
        }
        return result;
    }


    private void showImage(Bitmap src) {
        if (src != null) {
            coverView.setImageBitmap(src);
        }
    }

    private static void onLoadError(Throwable error) {
    }

}
