/*
 * Hosts a CategoryListFragment and reports "分类列表" as the analytics page title.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class CategoryListActivity extends BaseActivity {

    private CategoryListFragment listFragment;

    @Override
    protected void initView(Bundle savedInstanceState) {
        listFragment = new CategoryListFragment();

        startFragment(listFragment);

    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_category_list;
    }

    /**
     * Overrides the base page name for analytics.
     */
    @Override
    protected String getUmengPageTitle() {
        return "分类列表";
    }
}
