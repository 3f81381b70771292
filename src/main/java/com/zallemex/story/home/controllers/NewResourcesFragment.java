/*
 * Hosts three list pages of new resources in a ViewPager linked to a SlidingTabLayout, and shows a
 * dot badge on a tab while its page reports unseen items. Each page built in getItem gets a
 * TabPageListener holding its tab index, and that listener routes the page's onRedDotChanged calls
 * to showTabBadge. The pager adapter tracks the page in front and calls clearNewResources on the
 * previous one when another page replaces it; onDestroy does the same for the last page shown. Tab
 * selections are logged as analytics events.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.widget.MsgView;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.zallemex.story.R;
import com.zallemex.story.helper.ToolbarHelper;

/**
 * @brief:     新上架
 */
public class NewResourcesFragment extends BaseFragment {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private NewResourcesPagerAdapter pagerAdapter;
    private String navTitle;
    /**
     * Both are turned from resource integers into pixels in initView: tabMarginStart is the gap
     * between tab title and badge, tabBadgeSize the badge's side and how far above the title's top
     * it sits.
     */
    private int tabMarginStart;
    private int tabBadgeSize;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Falls back to the built-in title when the bundle holds no nav title key.
        navTitle = savedInstanceState.getString("intent.extra.nav.title", "新上架");
    }

    @Override
    protected void initView(ViewGroup parent, Bundle savedInstanceState) {
        tabMarginStart = DensityUtils.dip2px(getContext(), getResources().getInteger(R.integer.integer_4));
        tabBadgeSize = DensityUtils.dip2px(getContext(), getResources().getInteger(R.integer.integer_8));
        tabLayout = mainView.findViewById(R.id.sliding_tab_layout);
        viewPager = mainView.findViewById(R.id.vp_content);
        // Adapter
        pagerAdapter = new NewResourcesPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of two keeps every built page attached whichever tab is shown,
        // so each can keep reporting badge changes.
        viewPager.setOffscreenPageLimit(2);
        // Tablayout
        tabLayout.setViewPager(viewPager);
        // tabs click
        // 埋点
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Positions 0 to 2 match the page order used in getItem and getPageTitle; any
                // other position logs nothing.
                switch (position) {
                    case 0:
                        UMengEventUtils.onEvent("new_upload_there_click", "音频");
                        break;
                    case 1:
                        UMengEventUtils.onEvent("new_upload_there_click", "视频");
                        break;
                    case 2:
                        UMengEventUtils.onEvent("new_upload_there_click", "绘本");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_new_resources;
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        // 使用和首页一样的toolbar
        setTitle(navTitle);
        ToolbarHelper.setupFragmentToolbar(this);
    }

    @Override
    public void onDestroy() {
        // The pager clears a page only when another replaces it, so the page still in front at
        // destruction is cleared here.
        if (pagerAdapter != null && pagerAdapter.currentFragment != null) {
            pagerAdapter.currentFragment.clearNewResources();
        }
        super.onDestroy();
    }

    /**
     * Out-of-range indexes are ignored, and the dot colour is set on every call, hiding included.
     * Showing defers placement to a one-shot pre-draw listener that removes itself and returns
     * false, cancelling the current frame so the next draw uses the moved badge; hiding acts at
     * once.
     */
    public void showTabBadge(NewResourcesListFragment fragment, int tabIndex, boolean isShowDot) {
        int tabCount = tabLayout.getTabCount();
        if (tabIndex < 0 || tabIndex >= tabCount) {
            return;
        }
        TextView tabView = tabLayout.getTitleView(tabIndex);
        MsgView tabRedDot = tabLayout.getMsgView(tabIndex);
        tabRedDot.setBackgroundColor(0xFFFFF100);
        if (isShowDot) {
            tabLayout.showDot(tabIndex);
            // 等到绘制前再根据Tab的位置摆放角标
            tabLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    tabLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    positionBadge(tabView, tabRedDot);
                    return false;
                }
            });
        } else {
            tabLayout.hideMsg(tabIndex);
        }
    }

    /**
     * Example: with tabMarginStart 8 px and tabBadgeSize 16 px, a title whose right edge is at 120
     * px and top at 30 px gets a 16 by 16 dot at left 128, top 14. It reads the title's laid-out
     * bounds, which is why it runs in the pre-draw pass.
     */
    private void positionBadge(TextView countTabView, MsgView tabRedDot) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tabRedDot.getLayoutParams();
        lp.leftMargin = countTabView.getRight() + tabMarginStart;
        lp.topMargin = countTabView.getTop() - tabBadgeSize;
        lp.width = tabBadgeSize;
        lp.height = tabBadgeSize;
        tabRedDot.setLayoutParams(lp);
    }

    class NewResourcesPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        /**
         * Page currently set as primary; null until the first setPrimaryItem call.
         */
        private NewResourcesListFragment currentFragment = null;

        public NewResourcesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * setPrimaryItem can repeat for the same page, so clearing happens only when the page
         * actually changes, and it is the page leaving that gets cleared.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (currentFragment != object) {
                if (currentFragment != null) {
                    currentFragment.clearNewResources();
                }
                currentFragment = (NewResourcesListFragment) object;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 builds list type 1, position 1 type 2 and position 2 type 0; any other
            // position gives null.
            NewResourcesListFragment listFragment = null;
            switch (position) {
                case 0:
                    listFragment = NewResourcesListFragment.newInstance(1);
                    break;
                case 1:
                    listFragment = NewResourcesListFragment.newInstance(2);
                    break;
                case 2:
                    listFragment = NewResourcesListFragment.newInstance(0);
                    break;
            }
            if (listFragment != null) {
                // The listener keeps the pager position, which is also the tab index, so each
                // page's badge lands on its own tab.
                listFragment.setRedDotListener(new TabPageListener(position));
            }
            return listFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.audio);
                    break;
                case 1:
                    title = getString(R.string.video);
                    break;
                case 2:
                    title = getString(R.string.story_book);
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    class TabPageListener implements NewResourcesRedDotListener {

        private int tabIndex = 0;

        public TabPageListener(int index) {
            tabIndex = index;
        }

        /**
         * 显示或隐藏Tab的角标
         */
        @Override
        public void onRedDotChanged(NewResourcesListFragment tabPage, boolean hasUnreadData) {
            showTabBadge(tabPage, tabIndex, hasUnreadData);
        }
    }

    /**
     * Told by a list page whether it holds resources not seen yet.
     */
    public interface NewResourcesRedDotListener {
        void onRedDotChanged(NewResourcesListFragment tabPage, boolean hasUnreadData);
    }
}
