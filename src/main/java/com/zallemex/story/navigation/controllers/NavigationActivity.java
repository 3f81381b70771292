/*
 * Screen shown after the splash. It loads app config, then shows the guide fragment on first
 * launch or after a version increase, and otherwise leaves at once through finishGuide. A version
 * increase also resets the upgrade-dialog counters and the downloaded-APK record that
 * AppUpgradeManager reads. finishGuide is the single exit, reached directly, from the back key or
 * from the guide buttons, and it stores the version so the guide is not shown again.
 */
package com.zallemex.story.navigation.controllers;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.m4399.framework.utils.SharedPreferencesUtils;
import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;
import com.zallemex.story.application.AppConfig;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.manager.AppConfigManager;
import com.zallemex.story.manager.push.AlarmScheduler;
import com.zallemex.story.manager.router.StoryNavigator;

public class NavigationActivity extends BaseActivity {

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_navigation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfigManager.getInstance().loadConfig();
        // Below API 19 the fullscreen flag is cleared so the window keeps the status bar.
        if (Build.VERSION.SDK_INT < 19) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        int guideMode = getGuideMode();
        // getGuideMode returns 1, so the choice rests on isFirstLaunchOrUpgrade.
        if (guideMode == 1) {
            if (isFirstLaunchOrUpgrade()) {
                //新版本
                Fragment fragment = new NavigationGuideFragment();
                startFragment(fragment);
            } else {//引导页只显示一次
                finishGuide();
            }
        } else {
            finishGuide();
        }
        // Runs on every initView, whether the guide is shown or skipped.
        AlarmScheduler alarmScheduler = new AlarmScheduler();
        alarmScheduler.scheduleReminder(3, this);
    }

    /**
     * Storing the current version code makes isFirstLaunchOrUpgrade return false next time, so the guide
     * shows once per version. Opens home if an age is set, else age selection.
     */
    protected void finishGuide() {
        SharedPreferencesUtils.putInt("pref.last.version.code",AppConfig.getInstance().getVersionCode());
        if(ConfigManager.getInstance().getRecommendAge() > -1){
            StoryNavigator.getInstance().openApplicationHome(this,null);
        }else{
            StoryNavigator.getInstance().openAgeSelect(this);
        }
        finish();
    }
    /**
     * Examples: stored 0 gives true with nothing reset. Stored 110 with installed 120 resets the
     * upgrade state and gives true. Stored 120 gives false. The result stays true on each launch
     * until finishGuide writes the current version.
     */
    private boolean isFirstLaunchOrUpgrade() {
        int lastVersion = SharedPreferencesUtils.getInt("pref.last.version.code",0);
        if (0 == lastVersion) {
            return true;
        }
        if(AppConfig.getInstance().getVersionCode() > lastVersion){
            // These prefs describe the previous version's upgrade offers and download. Clearing
            // them stops a stale APK record or an exhausted prompt count from carrying over.
            SharedPreferencesUtils.putInt("pref.today.show.upgrade.count", 0);
            SharedPreferencesUtils.putInt("pref.today.show.upgrade.downloaded.count", 0);
            SharedPreferencesUtils.putInt("pref.last.version.apk.downloaded.version.code", 0);
            SharedPreferencesUtils.putString("pref.last.version.apk.downloaded.file.path", "");
            SharedPreferencesUtils.putString("pref.last.version.apk.downloaded.file.md5", "");
            return true;
        }
        return false;
    }

    @Override
    protected String getUmengPageTitle() {
        return "NavigationActivity";
    }

    @Override
    public boolean isFinishWithTransition() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back leaves the guide the same way the skip and enter buttons do.
        finishGuide();
    }

    private int getGuideMode() {
        return 1;
    }
}
