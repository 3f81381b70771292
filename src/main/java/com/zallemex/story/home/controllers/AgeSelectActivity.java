/*
 * Offers three age brackets and a skip button; a click sets and persists the matching age code
 * through ConfigManager, then opens the application home and finishes this screen without a
 * transition animation.
 */
package com.zallemex.story.home.controllers;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.manager.router.StoryNavigator;

public class AgeSelectActivity extends BaseActivity implements View.OnClickListener {

    View zeroToThreeView;
    View threeToSixView;
    View sixPlusView;
    Button skipButton;

    @Override
    protected void initView(Bundle savedInstanceState) {
        zeroToThreeView = findViewById(R.id.parent_age_select_0);
        threeToSixView = findViewById(R.id.parent_age_select_3);
        sixPlusView = findViewById(R.id.parent_age_select_6);
        skipButton = (Button) findViewById(R.id.btn_age_select_skip);

        zeroToThreeView.setOnClickListener(this);
        threeToSixView.setOnClickListener(this);
        sixPlusView.setOnClickListener(this);
        skipButton.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 19 the fullscreen window flag is cleared.
        if (Build.VERSION.SDK_INT < 19) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_age_select;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.parent_age_select_0:
                // Codes by choice: 0-3 stores 1, 3-6 stores 2, 6+ stores 4, and skip stores 0.
                saveAge(1);
                zeroToThreeView.setSelected(true);
                UMengEventUtils.onEvent("start_page_age_choose_click", "0-3岁");
                // Every case returns because saveAge has already navigated, so navigation
                // happens once per click.
                return;

            case R.id.parent_age_select_3:
                saveAge(2);
                threeToSixView.setSelected(true);
                UMengEventUtils.onEvent("start_page_age_choose_click", "3-6岁");
                return;
            case R.id.parent_age_select_6:
                saveAge(4);
                sixPlusView.setSelected(true);
                UMengEventUtils.onEvent("start_page_age_choose_click", "6岁+");
                return;
            case R.id.btn_age_select_skip:
                saveAge(0);
                UMengEventUtils.onEvent("start_page_age_choose_click", "跳过");
                return;
        }

        // Reached only for view ids outside the four cases, which still go to home.
        openHomeAndFinish();

    }

    private void saveAge(int age) {
        // Set and then persisted before navigation; the stored value is what BookListProvider
        // reads with getRecommendAge for its age parameter.
        ConfigManager.getInstance().setRecommendAge(age);
        ConfigManager.getInstance().persistRecommendAge();

        openHomeAndFinish();

    }

    private void openHomeAndFinish() {
        // Opens home with no extras and an empty int array; finish followed by
        // overridePendingTransition(0, 0) closes this screen with no exit animation.
        StoryNavigator.getInstance().openApplicationHome(this, null, new int[0]);
        finish();
        this.overridePendingTransition(0, 0);
    }
}
