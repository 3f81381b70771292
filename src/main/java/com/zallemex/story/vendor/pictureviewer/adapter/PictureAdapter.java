/*
 * ViewPager adapter that shows each ImageItem in an ImagePageView taken from a pool. Pages the
 * pager removes are taken out of the container and recycled, which resets them for reuse. The
 * adapter tracks the primary (current) page, gives that page the more-operation listener, and
 * reports each page change with the total count. The item list is copied at construction, so
 * changes to the caller's list do not reach the adapter.
 */
package com.zallemex.story.vendor.pictureviewer.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zallemex.story.vendor.pictureviewer.model.ImageItem;
import com.zallemex.story.vendor.pictureviewer.view.ImagePageView;
import com.zallemex.story.vendor.pictureviewer.view.OnImageViewerTapListener;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends PagerAdapter {

    private List<ImageItem> items = null;
    private Context context = null;
    private OnImageViewerTapListener viewerTapListener;
    private ImagePageView.OnMoreOperationEnabledChangedListener moreOperationListener;

    private ImagePageView.ImagePagePool viewPool;
    /**
     * Starts at -1, so the first setPrimaryItem call never matches and always fires the callbacks.
     */
    private int currentPosition = -1;
    private ImagePageView primaryView;
    private PageChangeListener pageChangeListener;

    public PictureAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = new ArrayList<>();
        if (items != null && items.size() != 0) {
            this.items.addAll(items);
        }
        viewPool = new ImagePageView.ImagePagePool();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returning POSITION_NONE makes the pager treat every existing page as removed on
     * notifyDataSetChanged, so all pages are destroyed and instantiated again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * ViewPager calls this many times for the same position, so the equality check makes the
     * callbacks fire once per change. For example, swiping from page 0 to page 1 of 5 calls
     * onPageChanged(1, 5). When the object is not an ImagePageView, primaryView keeps the previous
     * page.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (currentPosition == position) {
            return;
        }
        currentPosition = position;
        if (object instanceof ImagePageView) {
            primaryView = (ImagePageView) object;
        }
        if (primaryView != null) {
            primaryView.setOnMoreOperationEnabledChangedListener(moreOperationListener);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(position, getCount());
        }
    }

    /**
     * The page view itself is returned as the key object, which is why isViewFromObject can
     * compare by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageItem item = items.get(position);
        ImagePageView view = viewPool.obtain(context);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.display(item, viewerTapListener);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * recycle resets the page, clearing its listeners and cancelling any pending download, before
     * it can be reused for another position.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImagePageView view = (ImagePageView) object;
        container.removeView(view);
        viewPool.recycle(view);
    }

    public ImagePageView getPrimaryView() {
        return primaryView;
    }

    public void setPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewerTapListener(OnImageViewerTapListener listener) {
        viewerTapListener = listener;
    }

    public void setMoreOperationListener(ImagePageView.OnMoreOperationEnabledChangedListener listener) {
        moreOperationListener = listener;
    }

    public interface PageChangeListener {
        void onPageChanged(int pos, int total);
    }
}
