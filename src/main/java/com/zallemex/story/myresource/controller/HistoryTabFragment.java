/*
 * Hosts three play-history lists, for audio, story books and video, in a swipeable pager with a
 * sliding tab strip, plus a toolbar button that clears the current tab's history. Tab positions
 * map to list types 1, 0 and 2, and the clear dialog converts the selected tab back into that type
 * before asking HistorySyncManager to clear it. The edit button starts disabled and is switched on
 * or off by updateEditState, which page changes call with the new tab's emptiness. After the
 * server confirms a clear, the matching list is emptied through its clearData.
 */
package com.zallemex.story.myresource.controller;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.tablayout.TabPageIndicatorAdapter;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.ScrollableViewPager;
import com.zallemex.story.common.widget.action.ActionCallback;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.helper.ToolbarHelper;

/**
 * 播放记录
 */
public class HistoryTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private SlidingTabLayout tabLayout;
    private ScrollableViewPager viewPager;

    private HistoryListFragment storyBookFragment;
    private HistoryListFragment audioFragment;
    private HistoryListFragment videoFragment;

    /**
     * The index equals the tab position and pairs with tabTitles: 0 audio, 1 story book, 2 video.
     */
    private android.support.v4.app.Fragment[] tabFragments;
    private String[] tabTitles;

    private View editMenuItem;
    private TextView editText;

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_history;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        tabTitles = new String[]{getString(R.string.audio), getString(R.string.story_book), getString(R.string.video)};
        // The argument is the list type, which differs from the tab index for the first two tabs:
        // tab 0 holds type 1 and tab 1 holds type 0.
        audioFragment =  HistoryListFragment.newInstance(1);
        storyBookFragment = HistoryListFragment.newInstance(0);
        videoFragment = HistoryListFragment.newInstance(2);
        tabFragments = new android.support.v4.app.Fragment[3];
        tabFragments[0] =  audioFragment;
        tabFragments[1] = storyBookFragment;
        tabFragments[2] =videoFragment;
    }

    @Override
    protected void initView(ViewGroup root, Bundle savedInstanceState) {
        editMenuItem = getToolBar().findViewById(R.id.menu_edit_item);
        editText = (TextView) getToolBar().findViewById(R.id.tv_edit);
        tabLayout = (SlidingTabLayout) mainView.findViewById(R.id.sliding_tab_layout);
        viewPager = (ScrollableViewPager) mainView.findViewById(R.id.vp_content);
        TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getChildFragmentManager(), tabFragments, tabTitles);
        viewPager.setAdapter(adapter);
        // A limit of 2 around any selected page covers all three pages, so every list stays loaded
        // while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);

        // Starts disabled, with the disabled color, until updateEditState enables it.
        editMenuItem.setEnabled(false);
        editText.setEnabled(false);
        editText.setTextColor(getResources().getColor(R.color.toolBarDisEnableTextColor));
        editMenuItem.setOnClickListener(v -> onEditClick(v));
    }

    private void onEditClick(View v) {
        showClearHistoryDialog();
    }
    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        setTitle("最近播放");
        ToolbarHelper.setupFragmentToolbar(this);
        ToolbarHelper.addMenuItems(getToolBar(), R.layout.mtd_menu_clear_history, null);
    }

    /**
     * Applies only when type equals the current tab position or is -1; the enabled flags and color
     * change only when the state actually differs, and the call is ignored before initView has
     * found the menu item.
     */
    public void updateEditState(boolean enable, int type) {
        if (editMenuItem == null) {
            return;
        }
        if (tabLayout.getCurrentTab() == type || type == -1) {
            if (editMenuItem.isEnabled() != enable) {
                editMenuItem.setEnabled(enable);
                editText.setEnabled(enable);
                int color = enable? getResources().getColor(R.color.toolBarTextColor): getResources().getColor(R.color.toolBarDisEnableTextColor);
                editText.setTextColor(color);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int currentTab) {
        boolean enable = false;
        // Edit is enabled only when the selected tab's isDataEmpty() is false.
        if (currentTab == 0 && audioFragment != null) {
            enable = audioFragment.isDataEmpty()? false: true;
        } else if (currentTab == 1 && storyBookFragment != null) {
            enable = storyBookFragment.isDataEmpty() ? false: true;
        } else if (currentTab == 2 && videoFragment != null) {
            enable = videoFragment.isDataEmpty()? false: true;
        }
        updateEditState(enable, -1);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * 弹出清空当前标签播放记录的确认框
     */
    private void showClearHistoryDialog() {
        // The dialog and its cancel action need the activity, so the click is ignored when the
        // fragment is detached.
        if ( getActivity() == null)
            return;

        UMengEventUtils.onEvent("mine_system_historic_record_clean_click");
        MessageDialog messageDialog = new MessageDialog(getContext());
        // The message names the current tab by its title, for example the video title when tab 2
        // is selected.
        messageDialog.setMessage(getString(R.string.clear_history_tip, tabTitles[tabLayout.getCurrentTab()]));
        messageDialog.addAction(AlertAction.cancelBuilder(getActivity()).build())
                .addAction(AlertAction.defaultBuilder().setMessage("清空").setCallback(new ActionCallback() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        int clearType;
                        // Maps tab position to list type: tab 0 gives 1, tab 1 gives 0 and tab 2
                        // gives 2, matching the newInstance arguments in initData.
                        if (tabLayout.getCurrentTab() == 0) {
                            clearType = 1;
                        } else if (tabLayout.getCurrentTab() == 1) {
                            clearType = 0;
                        } else {
                            clearType = 2;
                        }
                        final int tab = clearType;

                        // HistorySyncManager empties ListenManager's recent list right away for
                        // type 1, while these clearData calls wait for the server's success.
                        HistorySyncManager.getInstance().clearHistory(clearType, new HistorySyncManager.ClearCallback() {
                            @Override
                            public void onComplete() {
                                // Switches on the clear type, not the tab, so case 0 clears the
                                // story book list and case 1 the audio list.
                                switch (tab) {
                                    case 0:
                                        storyBookFragment.clearData();
                                        break;
                                    case 1:
                                        audioFragment.clearData();
                                        break;
                                    case 2:
                                        videoFragment.clearData();
                                        break;
                                }
                            }
                        });
                    }
                }).build());
        messageDialog.show();
    }
}
