/*
 * Hosts a CategoryDetailListFragment under a title taken from the "intent.extra.category.title"
 * extra, with a bottom player that starts hidden and is toggled through setPlayerVisibility.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.view.View;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;
import com.zallemex.story.listen.views.BottomListenPlayer;

/**
 * 分类二级界面
 */
public class CategoryDetailActivity extends BaseActivity {
    private CategoryDetailListFragment detailFragment;
    private BottomListenPlayer playerView;

    @Override
    protected void initView(Bundle savedInstanceState) {

        playerView = (BottomListenPlayer) findViewById(R.id.blp_bottom_player);
        // Hidden at start; setPlayerVisibility is the only shown way to change it.
        playerView.setVisibility(View.GONE);
        setTitle(getIntent().getStringExtra("intent.extra.category.title"));
        detailFragment = new CategoryDetailListFragment();

        startFragment(detailFragment);

    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_category_detail;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Takes a View visibility constant and needs initView to have looked up playerView first.
     */
    public void setPlayerVisibility(int visibility) {
        playerView.setVisibility(visibility);
    }
}
