/*
 * Shows two ranking pages in a ViewPager whose sliding tabs sit in the toolbar. initData builds
 * the titles and the RankTypeFragment pages, initToolBar finds the tab layout in the toolbar, and
 * initView attaches the pager adapter and links the tabs to it. initView therefore needs both of
 * the others to have run first, as it uses pages, titles and tabLayout.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.tablayout.TabPageIndicatorAdapter;
import com.zallemex.story.R;
import com.zallemex.story.helper.ToolbarHelper;

/**
 * @brief:     书城热播Fragment
 */

public class RankFragment extends BaseFragment {

    private String[] titles;
    private Fragment[] pages;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    @Override
    protected void initView(ViewGroup parent, Bundle savedInstanceState) {
        // view pager
        viewPager = (ViewPager) mainView.findViewById(R.id.vp_rank);
        viewPager.setAdapter(new TabPageIndicatorAdapter(getChildFragmentManager(), pages, titles));

        // tab layout
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titles = new String[]{getString(R.string.audio), getString(R.string.story_book)};
        pages = new Fragment[2];
        // The array index is the tab position, so the first tab shows type 1 and the second type
        // 0, matching the order of titles.
        pages[0] = RankTypeFragment.newInstance(1);
        pages[1] = RankTypeFragment.newInstance(0);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_rank;
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        // toolbar
        ToolbarHelper.setupSlidingTabToolbar(this);

        tabLayout = getToolBar().findViewById(R.id.stl_nav_page_tab);
        tabLayout.setTabPadding(getResources().getInteger(R.integer.integer_43));
    }
}
