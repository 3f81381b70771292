/*
 * Shows MomRecommendFragment under the title passed in the intent. On opening, it stores the entry
 * time and posts a "tag.daily.book.restore" event.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;

import com.m4399.framework.config.Config;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;
import com.zallemex.story.common.config.PreferenceKey;

public class MomRecommendActivity extends BaseActivity {
    MomRecommendFragment momRecommendFragment;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitle(getIntent().getStringExtra("intent.extra.nav.title"));
        momRecommendFragment = new MomRecommendFragment();
        startFragment(momRecommendFragment);
        // The current time in milliseconds is saved under ENTER_DAILY_STORY_TIME each time the
        // screen is initialised, replacing the previous value.
        Config.setValue(PreferenceKey.ENTER_DAILY_STORY_TIME, System.currentTimeMillis());
        RxBus.get().post("tag.daily.book.restore", "");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
