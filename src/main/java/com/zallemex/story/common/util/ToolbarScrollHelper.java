package com.zallemex.story.common.util;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;
import com.zallemex.story.helper.ToolbarHelper;

/**
 * A toolbar laid over the top of a screen whose list starts with a tall header. It starts
 * transparent and turns opaque in the colour of {@link #getToolbarColorRes()} while the list scrolls
 * through the header, whose height is the screen width times {@link #getWidthRatio()} / 375.
 */
public abstract class ToolbarScrollHelper {
    private final BaseActivity activity;
    private final RecyclerView recyclerView;
    private final Toolbar toolbar;
    private final TextView titleView;
    private int scrolled;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrolled = Math.max(0, scrolled + dy);
            updateAlpha();
        }
    };

    public ToolbarScrollHelper(BaseActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        toolbar = (Toolbar) LayoutInflater.from(activity).inflate(R.layout.mtd_view_scroll_toolbar, null);
        ToolbarHelper.inflateCommonToolbar(activity, toolbar, activity.getTitle());
        titleView = (TextView) toolbar.findViewById(R.id.tv_nav_title);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(toolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelSize(R.dimen.toolbar_height)));
        recyclerView.addOnScrollListener(scrollListener);
        updateAlpha();
    }

    /**
     * The header's height as a share of the screen width, in 375ths.
     */
    public abstract int getWidthRatio();

    public abstract int getToolbarColorRes();

    /**
     * Whether the title shows once the toolbar is opaque.
     */
    public abstract boolean shouldShowTitle();

    public Toolbar getToolbar() {
        return toolbar;
    }

    private void updateAlpha() {
        int range = DeviceHelper.getDeviceWidthPixels(activity) * getWidthRatio() / 375 - toolbar.getLayoutParams().height;
        float alpha = range <= 0 ? 1f : Math.min(1f, scrolled / (float) range);
        int color = ContextCompat.getColor(activity, getToolbarColorRes());
        toolbar.setBackgroundColor((color & 0x00FFFFFF) | ((int) (alpha * 255) << 24));
        if (titleView != null) {
            titleView.setVisibility(shouldShowTitle() && alpha >= 1f ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void release() {
        recyclerView.removeOnScrollListener(scrollListener);
        if (toolbar.getParent() != null) {
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
        }
    }
}
