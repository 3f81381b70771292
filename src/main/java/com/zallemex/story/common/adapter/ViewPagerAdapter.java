/*
 * Pages a fixed set of prebuilt views. Each page's view is both what goes into the container and
 * the key returned to the pager, so isViewFromObject is an identity check. The list reference is
 * stored, not copied.
 */
package com.zallemex.story.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    private ArrayList<View> pageViews;

    public ViewPagerAdapter(ArrayList<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        if (view != null) {
            // Null entries are not added but are still returned as the page key.
            container.addView(view, 0);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
