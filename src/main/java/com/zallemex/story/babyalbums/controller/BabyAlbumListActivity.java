/*
 * Hosts the album list screen. initView starts a BabyAlbumListFragment, the toolbar is titled with
 * the my-album string, and the layout comes from getLayoutID. The empty
 * resolveContentImmersiveMode override keeps the parent's immersive handling from running on this
 * screen.
 */
package com.zallemex.story.babyalbums.controller;

import android.os.Bundle;

import com.m4399.support.controllers.BaseToolBarActivity;
import com.zallemex.story.R;
import com.zallemex.story.helper.ToolbarHelper;

/**
 * 功能：我的相册列表页面
 */

public class BabyAlbumListActivity extends BaseToolBarActivity {

    private BabyAlbumListFragment fragment;

    @Override
    protected void initView(Bundle savedInstanceState) {
        fragment = new BabyAlbumListFragment();
        startFragment(fragment);
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        ToolbarHelper.setupCommonToolbar(this, getString(R.string.my_album));
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_baby_album_list;
    }

    @Override
    protected void resolveContentImmersiveMode() {
        //in order to disable immersive mode of the parent
    }
}
