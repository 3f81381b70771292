/*
 * Runs the "my collection" screen as an edit-mode tab page with four tabs: audio, story books and
 * video favorites, plus a special-topic list. The pager adapter is built once and decides which
 * list fragment and delete-confirmation message each tab gets. RxBus events keep the tabs current.
 * A collection-records change refreshes them unless this page is itself editing while running, and
 * a current-user change always refreshes them. Registration happens in onCreate and is undone in
 * onDestroy, so the subscriber methods only fire while the fragment exists.
 */
package com.zallemex.story.myresource.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;

public class MyCollectionEditFragment extends EditModeTabFragment {

    private CollectionPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        RxBus.get().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        super.initView(container, savedInstanceState);
        // Relabels the bottom bar's delete action as "uncollect". This runs after super.initView
        // has finished the base setup.
        editBottomView.setDeleteViewText(R.string.uncollect);
    }

    @Keep
    @Subscribe(
            tags = {
                    @Tag("tag.collection.records.changed")
            }
    )
    public void collectionRecordChanged(Intent intent) {
        // changes made by this page while editing need no reload
        if (isEditMode() && isPageRunning()) {
            return;
        }
        // Otherwise, a change made elsewhere or one received while not editing rebuilds the tab
        // content.
        refreshTabs();
    }

    @Keep
    @Subscribe(
            tags = {
                    @Tag("tag.current.user.changed")
            }
    )
    public void currentUserChanged(Bundle bundle) {
        refreshTabs();
    }

    @Override
    protected EditPagerAdapter createPagerAdapter() {
        // Reuses one adapter, so repeated calls from the base class never create a second set of
        // child fragments.
        if (pagerAdapter == null) {
            pagerAdapter = new CollectionPagerAdapter(getChildFragmentManager());
        }
        return pagerAdapter;
    }

    @Override
    protected String getUmengPageTitle() {
        return "我的收藏";
    }

    class CollectionPagerAdapter extends EditPagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitle(position);
        }

        public CollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 map to favorite types 1, 0 and 2, the same type order the history
            // list uses for its tab index. Position 3 gets a plain ResourceListFragment. Any other
            // position returns null, which getCount's value of 4 keeps from being asked for.
            EditableListFragment frag = null;
            switch (position) {
                case 0:
                    frag = MyCollectionResourceEditListFragment.newInstance(1);
                    frag.setDeleteTipRes(R.string.uncollect_audio_msg);
                    break;
                case 1:
                    frag = MyCollectionResourceEditListFragment.newInstance(0);
                    frag.setDeleteTipRes(R.string.uncollect_book_msg);
                    break;
                case 2:
                    frag = MyCollectionResourceEditListFragment.newInstance(2);
                    frag.setDeleteTipRes(R.string.uncollect_video_msg);
                    break;
                case 3:
                    frag = new ResourceListFragment();
                    frag.setDeleteTipRes(R.string.uncollect_special_msg);
                    break;
                default:
                    break;
            }
            return frag;
        }

        @Override
        public int getCount() {
            return 4;
        }

        public String getTitle(int position) {
            // Out-of-range positions fall through to the empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.audio);
                    break;
                case 1:
                    title = getString(R.string.story_book);
                    break;
                case 2:
                    title = getString(R.string.video);
                    break;
                case 3:
                    title = getString(R.string.special_topic);
                    break;
            }
            return title;
        }

        @Override
        protected void onItemActivated(int position, EditableListFragment frag) {
            super.onItemActivated(position, frag);
            // Logs which tab was opened using its visible title; for example, activating position
            // 2 sends the video string.
            UMengEventUtils.onEvent("story_collection_click", getTitle(position));
        }
    }
}
