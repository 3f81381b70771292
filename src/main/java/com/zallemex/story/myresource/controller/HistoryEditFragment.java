/*
 * Supplies BaseHistoryFragment with a three-tab adapter for audio, book and video history lists,
 * each with its own delete message. It listens on the bus for "tag.history.record.changed" and
 * refreshes the pages only when the change type is 1. The adapter is built lazily and cached, so
 * every call to createPagerAdapter returns the same instance.
 */
package com.zallemex.story.myresource.controller;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.BundleUtils;
import com.zallemex.story.R;

/**
 *  记录编辑UI逻辑。
 */
public class HistoryEditFragment extends BaseHistoryFragment {

    private HistoryTabAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration in onCreate.
        RxBus.get().unregister(this);
        super.onDestroy();
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.history.record.changed")})
    public void historyRecordChanged(Bundle result) {
        // A missing key reads as 0, so only an explicit change type of 1 triggers a refresh.
        int changeType = BundleUtils.getInt(result, "history_change_type_key", 0);
        if (changeType == 1) {
            refreshPages();
        }
    }

    @Override
    protected BaseHistoryPagerAdapter createPagerAdapter() {
        // Caching keeps one adapter bound to the child fragment manager across repeated calls.
        if (pagerAdapter == null) {
            pagerAdapter = new HistoryTabAdapter(getChildFragmentManager());
        }
        return pagerAdapter;
    }

    class HistoryTabAdapter extends BaseHistoryPagerAdapter {

        public HistoryTabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment a(int position) {
            // The tab position is not the list type: tab 0 (audio) uses type 1, tab 1 (book) uses
            // type 0 and tab 2 (video) uses type 2. A position outside 0 to 2 returns null.
            EditableListFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = HistoryListFragment.newInstance(1);
                    fragment.setDeleteMessage(R.string.delete_audio_msg);
                    break;
                case 1:
                    fragment = HistoryListFragment.newInstance(0);
                    fragment.setDeleteMessage(R.string.delete_book_msg);
                    break;
                case 2:
                    fragment = HistoryListFragment.newInstance(2);
                    fragment.setDeleteMessage(R.string.delete_video_msg);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the three cases in a and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles follow the same position order as a; an unknown position gets an empty
            // title.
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
            }

            return title;
        }
    }
}
