// Stand-in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout), which no registry serves: a
// scrolling tab strip bound to a ViewPager, titled from the adapter's page titles (own code).
package com.flyco.tablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.widget.MsgView;

/**
 * Builds one tab per page from the pager adapter's titles, showing a null title as empty. The
 * indicator follows swipes, and the selected tab is scrolled to the middle. Taps select the page
 * or report a reselect, and the adapter's change notifications rebuild the tabs. Unlike the
 * library, the tl_ XML attributes passed to the constructor are not read, so styling comes only
 * from the setters.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final TabStrip strip;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private OnTabSelectListener listener;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        strip = new TabStrip(context, false);
        addView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        strip.setOnTabClickListener(new TabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                if (viewPager == null) {
                    return;
                }
                if (viewPager.getCurrentItem() == index) {
                    if (listener != null) {
                        listener.onTabReselect(index);
                    }
                } else {
                    viewPager.setCurrentItem(index);
                    if (listener != null) {
                        listener.onTabSelect(index);
                    }
                }
            }
        });
    }

    /** Binds to the pager: one tab per page, kept in step with swipes and adapter changes. */
    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or its adapter can not be null");
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = vp;
        viewPager.addOnPageChangeListener(this);
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(adapterObserver);
        }
        observedAdapter = vp.getAdapter();
        observedAdapter.registerDataSetObserver(adapterObserver);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        CharSequence[] titles = new CharSequence[count];
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            titles[i] = title == null ? "" : title;
        }
        strip.setTabs(titles, null, null);
        strip.setCurrent(viewPager.getCurrentItem());
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getTabCount() {
        return strip.getChildCount();
    }

    public int getCurrentTab() {
        return strip.getCurrent();
    }

    public void setCurrentTab(int currentTab) {
        if (viewPager != null) {
            viewPager.setCurrentItem(currentTab);
        }
        strip.setCurrent(currentTab);
        scrollToTab(currentTab);
    }

    public TextView getTitleView(int tab) {
        return strip.getTitleView(tab);
    }

    public MsgView getMsgView(int position) {
        return strip.getMsgView(position);
    }

    /** Shows the tab's badge as a plain dot. */
    public void showDot(int position) {
        MsgView badge = strip.getMsgView(position);
        badge.setText("");
        badge.setVisibility(View.VISIBLE);
    }

    public void hideMsg(int position) {
        strip.getMsgView(position).setVisibility(View.GONE);
    }

    /** Horizontal padding of each tab, in dp. */
    public void setTabPadding(float tabPadding) {
        strip.setTabPadding(strip.dp(tabPadding));
    }

    public void setIndicatorColor(int indicatorColor) {
        strip.indicatorColor = indicatorColor;
        strip.invalidate();
    }

    /** 0 bar, 1 triangle, 2 block. */
    public void setIndicatorStyle(int indicatorStyle) {
        strip.indicatorStyle = indicatorStyle;
        strip.invalidate();
    }

    public void setTextSelectColor(int textSelectColor) {
        strip.textSelectColor = textSelectColor;
        strip.updateTabs();
    }

    public void setTextUnselectColor(int textUnselectColor) {
        strip.textUnselectColor = textUnselectColor;
        strip.updateTabs();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        strip.setScroll(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        strip.setCurrent(position);
        scrollToTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** Scrolls so that the tab sits in the middle of the strip when the tabs are wider than it. */
    private void scrollToTab(int position) {
        View tab = strip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
        }
    }
}
