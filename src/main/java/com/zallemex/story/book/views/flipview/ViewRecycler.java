package com.zallemex.story.book.views.flipview;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 * Keeps detached page views keyed by adapter position, one SparseArray per view type.
 */
public class ViewRecycler {

    /**
     * The number of view types managed by this recycler
     */
    private int viewTypeCount;

    /**
     * A recycler list (one per view type)
     */
    private SparseArray<ScrapHolder>[] scrapViews;

    /**
     * The current recycler list
     */
    private SparseArray<ScrapHolder> currentScrapViews;

    public ViewRecycler() {

    }

    /**
     * When the type count for the adapter is known, this method should be called to set up the
     * view recycler.
     * @param viewTypeCount
     */
    @SuppressWarnings("unchecked")
    void setViewTypeCount(int viewTypeCount) {
        // We can't handle less than one view type
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        // The same count keeps the existing arrays and their scrap. A different count drops every
        // scrapped view.
        if (currentScrapViews != null && viewTypeCount == scrapViews.length) {
            // The same number of view types as before
            return;
        }

        SparseArray<ScrapHolder>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<>();
        }
        this.viewTypeCount = viewTypeCount;
        // With a single view type, every call goes through currentScrapViews, which is
        // scrapViews[0].
        currentScrapViews = scrapViews[0];
        this.scrapViews = scrapViews;
    }

    /**
     * Returns a recycled holder from the recycler list of the given viewType index.
     * @param position the absolute position in the adapter for which we require a page.
     * @param viewTypeIndex The index of the recycler view type.
     * @return
     */
    ScrapHolder getScrapView(int position, int viewTypeIndex) {
        // A single view type ignores viewTypeIndex. Otherwise an index outside 0..count-1 yields
        // null rather than throwing.
        if (viewTypeCount == 1) {
            return retrieveFromScrap(currentScrapViews, position);
        } else if (viewTypeIndex >= 0 && viewTypeIndex < scrapViews.length) {
            return retrieveFromScrap(scrapViews[viewTypeIndex], position);
        }
        return null;
    }

    /**
     * Adds a view back to the recycler.
     * @param v
     * @param position
     * @param viewTypeIndex
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void addScrapView(View v, int position, int viewTypeIndex) {
        // Views enter marked inUse. retrieveFromScrap clears the flag only on a view taken from a
        // different position.
        ViewRecycler.ScrapHolder scrapHolder = new ViewRecycler.ScrapHolder(v, true);
        if (viewTypeCount == 1) {
            // put replaces any view already scrapped at the same position.
            currentScrapViews.put(position, scrapHolder);
        } else {
            // Unlike getScrapView, an index out of range here throws
            // ArrayIndexOutOfBoundsException.
            scrapViews[viewTypeIndex].put(position, scrapHolder);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            v.setAccessibilityDelegate(null);
        }
    }

    /**
     * Takes the item at the given position out of the list. If there is none, takes the last item
     * out of the list and marks it as not in use.
     * @param scrapViews
     * @param position
     * @return
     */
    static ScrapHolder retrieveFromScrap(SparseArray<ViewRecycler.ScrapHolder> scrapViews, int position) {
        int size = scrapViews.size();
        if (size > 0) {
            // See if we have a scrap item at the right index
            ScrapHolder atPositionHolder = scrapViews.get(position, null);
            if (atPositionHolder != null) {
                scrapViews.remove(position);
                return atPositionHolder;
            }
            // If not, get the last item in the list
            ViewRecycler.ScrapHolder scrap = scrapViews.valueAt(size - 1);
            scrapViews.removeAt(size - 1);
            scrap.inUse = false;
            return scrap;
        }
        // An empty list yields null.
        return null;
    }

    /**
     * Marks all the scrapviews as no longer in use.
     */
    void clearScrapInUse() {
        for (SparseArray<ScrapHolder> scrapViews : this.scrapViews) {
            for (int i = 0; i < scrapViews.size(); i++) {
                scrapViews.valueAt(i).inUse = false;
            }
        }
    }

    /**
     * Represents a scrapped view.
     * Holds a reference to a view; inUse represents whether
     * this scrapped view is already being displayed or not.
     */
    static class ScrapHolder {
        View view;
        boolean inUse;

        public ScrapHolder(View v, boolean inUse) {
            this.view = v;
            this.inUse = inUse;
        }
    }
}
