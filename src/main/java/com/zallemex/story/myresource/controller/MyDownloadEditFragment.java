/*
 * Runs the "my download" screen as an edit-mode tab page with two tabs: audio downloads (type 1)
 * and story-book downloads (type 0). One lazily built pager adapter supplies a
 * MyDownloadEditListFragment and a delete-confirmation message for each tab. After registering on
 * the RxBus, onCreate asks the download manager to refresh owned resources. Every completed
 * download then refreshes the tabs until onDestroy unregisters the fragment.
 */
package com.zallemex.story.myresource.controller;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.zallemex.story.R;
import com.zallemex.story.manager.download.DownloadManager;

public class MyDownloadEditFragment extends EditModeTabFragment {

    private DownloadPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RxBus.get().register(this);
        // The lists reload on tag.download.refresh.success when the charge state of a copy changed.
        DownloadManager.getInstance().refreshMyResource();
    }

    @Override
    public void onDestroy() {
        RxBus.get().unregister(this);
        super.onDestroy();
    }

    @Keep
    @Subscribe(
            tags = {
                    @Tag("tag.download.success")
            }
    )
    public void downloadSuccess(String title) {
        // The title carried by the event is not used; any finished download rebuilds the tabs.
        refreshTabs();
    }

    @Override
    protected EditPagerAdapter createPagerAdapter() {
        // Built once, so the child fragment manager never gets two adapters.
        if (pagerAdapter == null) {
            pagerAdapter = new DownloadPagerAdapter(getChildFragmentManager());
        }
        return pagerAdapter;
    }

    class DownloadPagerAdapter extends EditPagerAdapter {

        public DownloadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 produce a fragment, which matches getCount returning 2; other
            // positions give null.
            EditableListFragment frag = null;
            switch (position) {
                case 0:
                    frag = MyDownloadEditListFragment.newInstance(1);
                    frag.setDeleteTipRes(R.string.delete_audio_msg);
                    break;
                case 1:
                    frag = MyDownloadEditListFragment.newInstance(0);
                    frag.setDeleteTipRes(R.string.delete_book_msg);
                    break;
                default:
                    break;
            }
            return frag;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 and 1 get an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.audio);
                    break;
                case 1:
                    title = getString(R.string.story_book);
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
