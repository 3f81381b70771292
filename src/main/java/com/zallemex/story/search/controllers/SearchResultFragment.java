/*
 * Hosts the four search-result tabs (all, audio, picture book, video) in a ViewPager bound to a
 * SlidingTabLayout. updateSearch stores the keyword and source id and forwards them to the pager
 * adapter. The adapter passes them into each tab fragment it creates and refreshes its pages.
 * Before initView has built the adapter the values are only kept, and initView applies them. The
 * selected tab first comes from the search type in the arguments, and later from RxBus events on
 * the SearchResultFragment_SEARCH_TAB tag, such as the one SearchAllFragment posts.
 */
package com.zallemex.story.search.controllers;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.BundleUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.zallemex.story.R;
import com.zallemex.story.helper.FragmentPagerHelper;

/**
 * 搜索结果页面
 *
 */

public class SearchResultFragment extends BaseFragment {

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_search_result;
    }

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private SearchResultPagerAdapter pagerAdapter;
    private String keyword;
    private int sourceId;
    private int searchType;

    public void updateSearch(String keyword, int sourceId) {
        this.keyword = keyword;
        this.sourceId = sourceId;
        updatePagerSearch();
    }

    @Override
    protected void initData(Bundle bundle) {
        searchType = BundleUtils.getInt(bundle, "intent.extra.search_type");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the keyword is saved and restored; sourceId falls back to 0 after the fragment is
        // recreated.
        if (savedInstanceState != null) {
            keyword = BundleUtils.getString(savedInstanceState, "save.state.search.keyword");
        }
        super.onCreate(savedInstanceState);
        // Registration lets locateCurrentTab receive tab events; it is undone in onDestroy.
        RxBus.get().register(this);
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        tabLayout = (SlidingTabLayout) mainView.findViewById(R.id.sliding_tab_layout);
        viewPager = (ViewPager) mainView.findViewById(R.id.content_view_pager);
        pagerAdapter = new SearchResultPagerAdapter(getChildFragmentManager(), viewPager.getId());
        viewPager.setAdapter(pagerAdapter);
        // 绑定TabLayout和ViewPager
        tabLayout.setViewPager(viewPager);
        locateCurrentTab(searchType);
        // Applies any keyword set through updateSearch before the view existed, which
        // updatePagerSearch skipped earlier because the adapter was still null.
        updatePagerSearch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("save.state.search.keyword", keyword);
    }

    @Keep
    @Subscribe(tags = {@Tag("SearchResultFragment_SEARCH_TAB")})
    public void locateCurrentTab(Integer searchType) {
        // Indexes at or past the tab count are ignored; the mapping below yields 0 to 3 and the
        // pager has four pages.
        int tabIndex = mapTypeToTabIndex(searchType);
        if (tabIndex >= tabLayout.getTabCount()) {
            return;
        }
        tabLayout.setCurrentTab(tabIndex);
    }

    private void updatePagerSearch() {
        if (pagerAdapter == null) {
            return;
        }
        pagerAdapter.updateSearch(keyword, sourceId);
    }

    /**
     * Types 2, 3 and 4 map to tabs 1, 2 and 3; type 0 and any unknown type fall back to the all
     * tab.
     */
    private int mapTypeToTabIndex(int searchType) {
        switch (searchType) {
            case 2://音频 
                return 1;
            case 3://绘本
                return 2;
            case 4://视频
                return 3;
            case 0://全部
            default:
                return 0;
        }
    }

    /**
     * 页面适配器
     */
    public class SearchResultPagerAdapter extends FragmentPagerAdapter {
        private String keyword;
        private int sourceId;
        private FragmentManager fragmentManager;
        /**
         * Starts at -1 so that the first page made primary is also reported.
         */
        private int lastPosition = -1;
        public SearchResultPagerAdapter(FragmentManager fm, int viewPagerID) {
            super(fm);
            fragmentManager = fm;
        }

        public void updateSearch(String keyword, int sourceId) {
            this.keyword = keyword;
            this.sourceId = sourceId;
            // bindToPager runs FragmentPagerHelper.attachPagerFragments first. Then
            // notifyDataSetChanged, with getItemPosition returning POSITION_NONE, makes ViewPager
            // destroy and re-instantiate every page.
            bindToPager();
            notifyDataSetChanged();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (lastPosition != position) {
                lastPosition = position;
                UMengEventUtils.onEvent("search_top_sorting_click",getPageTitle(position).toString());
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Each tab gets a new fragment that carries the current keyword and source id. Tabs 1
            // to 3 request result types 2, 3 and 4, the same codes that mapTypeToTabIndex turns
            // back into these positions.
            BaseSearchResultFragment fragment = null;
            switch (position) {
                case 0://全部
                    fragment = new SearchAllFragment();
                    break;
                case 1://音频
                    fragment = SearchResultFragment2.newInstance(2);
                    break;
                case 2://绘本
                    fragment = SearchResultFragment2.newInstance(3);
                    break;
                case 3://视频
                    fragment = SearchResultFragment2.newInstance(4);
                    break;
            }
            if (fragment != null) {
                fragment.setSearchParams(keyword, sourceId);
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0://全部
                    title = getString(R.string.all);
                    break;
                case 1://音频
                    title = getString(R.string.audio);
                    break;
                case 2://绘本
                    title = getString(R.string.story_book);
                    break;
                case 3://视频
                    title = getString(R.string.video);
            }
            return title;
        }

        @Override
        public int getCount() {
            // Must match getItem, getPageTitle and mapTypeToTabIndex, which all use positions 0 to
            // 3.
            return 4;
        }

        private void bindToPager() {
            FragmentPagerHelper.attachPagerFragments(this, fragmentManager, viewPager.getId());
        }

    }

    @Override
    protected String getUmengPageTitle() {
        return "搜索结果";
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }
}
