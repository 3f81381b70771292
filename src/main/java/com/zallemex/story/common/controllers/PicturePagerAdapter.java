/*
 * Supplies one PicturePreviewView per URL to a ViewPager. The fragment configures it through its
 * setters before handing it to the pager. instantiateItem builds and loads each page either as a
 * circular avatar or as a sized picture that reports GIF results, and destroyItem removes the page
 * and recycles its images. The page view itself serves as the key object.
 */
package com.zallemex.story.common.controllers;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.zallemex.story.common.views.PicturePreviewView;

import java.util.ArrayList;

public class PicturePagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * A private copy of the caller's list, replaced by updateUrls; getCount follows its size.
     */
    private ArrayList<String> urls;

    private PictureDetailListener detailListener;
    private PicturePreviewView.ViewTapListener tapListener;
    private PicturePreviewView.GameHubGifLoadListener gifLoadListener;

    private SparseArray<PicturePreviewView> pageViews;
    private int screenWidth;
    private int screenHeight;
    // 开始加载图片的位置
    private int startPosition;
    // 空白内容的处理
    private boolean emptyAllowed;

    private int displayMode;

    /**
     * Positions to load as game-hub GIFs; null until setGifPositions is called.
     */
    private ArrayList<Integer> gifPositions;

    public PicturePagerAdapter(Context context) {
        super();
        this.context = context;
        pageViews = new SparseArray<>();
    }

    /**
     * updateUrls replaces this assignment with a copy at once, so the adapter never keeps the
     * caller's list.
     */
    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
        updateUrls(urls);
    }

    public void setDetailListener(PictureDetailListener detailListener) {
        this.detailListener = detailListener;
    }

    public void setTapListener(PicturePreviewView.ViewTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setGifLoadListener(PicturePreviewView.GameHubGifLoadListener gifLoadListener) {
        this.gifLoadListener = gifLoadListener;
    }

    public void setScreenSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setEmptyAllowed(boolean emptyAllowed) {
        this.emptyAllowed = emptyAllowed;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Copies the list, so later changes the caller makes to its own list don't reach the pager. A
     * null list becomes an empty list.
     */
    public void updateUrls(ArrayList<String> urls) {
        if (urls == null) {
            this.urls = new ArrayList<>();
        } else {
            this.urls = new ArrayList<>(urls);
            notifyDataSetChanged();
        }
    }

    /**
     * Copied like the URLs. A null list becomes an empty one, so every position then counts as not
     * a GIF.
     */
    public void setGifPositions(ArrayList<Integer> gifPositions) {
        if (gifPositions == null) {
            this.gifPositions = new ArrayList<>();
        } else {
            this.gifPositions = new ArrayList<>(gifPositions);
        }
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With no URLs and empty pages not allowed, no view is built and null is returned.
        if ((urls == null || urls.size() == 0) && !emptyAllowed) {
            return null;
        }
        PicturePreviewView previewView = new PicturePreviewView(context);
        // The page must be added to the container here, because the pager finds it again through
        // isViewFromObject.
        container.addView(previewView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        previewView.setOnViewTapListener(tapListener);

        // Avatar pages get only the tap listener and the screen width, and the close button is
        // hidden each time one is built.
        if (displayMode == PictureDetailFragment.DISPLAY_MODE_AVATAR_VIEW) {
            detailListener.hideCloseButton();
            previewView.loadCircleAvatar(urls.get(position), screenWidth);
        } else {
            // The position lets the view report its GIF result by index to the fragment's
            // failedPositions.
            previewView.setCurrentPosition(position);
            previewView.setViewSize(screenWidth, screenHeight);
            previewView.setOnGameHubGifLoadListener(gifLoadListener);

            // 社区图片详情的gif播放处理
            boolean isGameHubGif = false;
            // With gifPositions [1, 3], page 3 loads as a game-hub GIF and page 2 does not. In the
            // other modes no page does.
            if (displayMode == PictureDetailFragment.DISPLAY_MODE_GAMEHUB) {
                if (gifPositions != null && gifPositions.contains(position)) {
                    isGameHubGif = true;
                }
            }
            previewView.loadPicture(urls.get(position), emptyAllowed, displayMode, isGameHubGif);
        }
        return previewView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Only PicturePreviewView pages have images to recycle.
        if (object instanceof PicturePreviewView) {
            PicturePreviewView previewView = (PicturePreviewView) object;
            previewView.recycleImages();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself, so an identity check matches a page to its key.
        return view == o;
    }
}
