/*
 * Builds one full-image page per GUIDE_PAGES entry into a ViewPager, with an indicator and enter
 * and skip buttons. onPageSelected toggles which controls are visible as the user swipes. Either
 * button hands control back to the hosting activity's finishGuide, which stores the version and
 * routes onward. With only one page, the enter button is set up as visible at creation time.
 */
package com.zallemex.story.navigation.controllers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zallemex.story.common.widget.IndicatorView;
import com.zallemex.story.R;
import com.zallemex.story.common.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * Guide pager shown by NavigationActivity. Every exit goes through finishGuide, so the
 * activity must be NavigationActivity.
 */
public class NavigationGuideFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Drawable ids in page order. The length sets the page count, the indicator count and which
     * position counts as last.
     */
    private static final int[] GUIDE_PAGES = new int[]{
            R.mipmap.mtd_png_navigation_guide_1};

    private ViewPager viewPager;
    private ViewPagerAdapter pageAdapter;
    private Button enterButton;
    private Button skipButton;
    private IndicatorView indicatorView;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in a field, so when the view is created again the pager,
        // adapter and listeners are not built a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mtd_fragment_navigation_guide, container, false);
            viewPager = (ViewPager) rootView.findViewById(R.id.vPager);
            pageAdapter = new ViewPagerAdapter(createPageViews());
            viewPager.setAdapter(pageAdapter);
            viewPager.addOnPageChangeListener(this);

            enterButton = (Button) rootView.findViewById(R.id.btn_enter);
            enterButton.setOnClickListener(this);
            skipButton = (Button) rootView.findViewById(R.id.tv_skip);
            skipButton.setOnClickListener(this);

            indicatorView = (IndicatorView) rootView.findViewById(R.id.v_indicator);
            indicatorView.setCount(GUIDE_PAGES.length);

            // The single-page layout is fixed here: enter shown and skip hidden from the start,
            // without waiting for a page change.
            if (GUIDE_PAGES.length == 1) {
                enterButton.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    /**
     * Page views are inflated from the activity's context, so this needs the fragment to be
     * attached.
     */
    ArrayList<View> createPageViews() {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < GUIDE_PAGES.length; ++i) {
            // Inflated with no parent, so the ViewPagerAdapter decides how each page is attached.
            ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.mtd_view_navigation_guide_pageview, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_container);
            imageView.setImageResource(GUIDE_PAGES[i]);
            // FIT_XY stretches each guide image to fill its view, ignoring aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            views.add(view);
        }
        return views;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example with one page: position 0 equals length - 1, so only enter shows. With several
        // pages, earlier positions show skip and update the indicator position.
        if (position == GUIDE_PAGES.length - 1) {
            enterButton.setVisibility(View.VISIBLE);
            indicatorView.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
        } else {
            enterButton.setVisibility(View.GONE);
            indicatorView.setIndicatorPosition(position);
            indicatorView.setVisibility(View.GONE);
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Both buttons lead to the same exit, and other view ids are ignored.
        if (i == R.id.btn_enter || i == R.id.tv_skip) {
            enterMainScreen();

        }
    }

    private void enterMainScreen() {
        ((NavigationActivity) getActivity()).finishGuide();
    }
}
