/*
 * Hosts the purchases screen in the layout with a player. It creates a MyPurchaseFragment, titles
 * it "my purchase" and starts it.
 */
package com.zallemex.story.myresource.controller;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class MyPurchaseActivity extends BaseActivity {

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common_with_player;
    }

    @Override
    protected String getUmengPageTitle() {
        return "我的购买";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        MyPurchaseFragment fragment = new MyPurchaseFragment();
        // The title is set before startFragment, so the fragment has it from the start.
        fragment.setTitle(getString(R.string.my_purchase));
        startFragment(fragment);
    }

}
