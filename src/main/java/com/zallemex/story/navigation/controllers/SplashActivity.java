/*
 * First screen at launch. It plays a start sound and hosts a SplashAdFragment, while
 * openTargetPage, called from outside this class, routes onward. A link intent that passes
 * MtdSchemeChecker is forwarded as-is to ApplicationActivity, and anything else opens
 * NavigationActivity. Server clock sync restarts on each onStart. Permission results go to
 * PermissionHelper, which is reset when the activity is destroyed. initAnalytics configures the
 * analytics builder and is also invoked from outside.
 */
package com.zallemex.story.navigation.controllers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import cn.m4399.analy.core.Analytics;
import cn.m4399.analy.core.AppInfo;
import cn.m4399.analy.core.KeyValuePair;
import cn.m4399.analy.core.ReportOptions;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.support.utils.StatusBarHelper;
import com.zallemex.story.R;
import com.zallemex.story.application.ApplicationActivity;
import com.zallemex.story.application.AppConfig;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.util.MtdSchemeChecker;
import com.zallemex.story.common.util.ServerClock;
import com.zallemex.story.manager.PermissionHelper;
import com.zallemex.story.manager.SoundEffectPlayer;

public class SplashActivity extends FragmentActivity {
    private SplashAdFragment splashFragment;

    @Override
    protected void onStart() {
        super.onStart();
        ServerClock.restartSync();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.expandLayoutContentToStatusBar(this);
        // A launcher MAIN intent arriving when this is not the task root means the app is already
        // running. Finishing here returns the user to the existing task instead of restarting the
        // splash.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.mtd_activity_splash);

        if (Build.VERSION.SDK_INT < 19) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        playStartAudio();
        splashFragment = new SplashAdFragment();
        // Null arguments, back stack name and tag. executePendingTransactions in addFragment
        // attaches the fragment before onCreate returns.
        addFragment(splashFragment, R.id.fragment_container, null, null, null);
    }

    public void openTargetPage() {
        Intent intent = getIntent();
        // The host check guards getHost against a missing data URI. Reusing the same intent with a
        // new target class carries the link data and extras into ApplicationActivity.
        if (intent != null && intent.getData() != null && intent.getData().getHost() != null && MtdSchemeChecker.isMtdScheme(intent)) {
            intent.setClass(this, ApplicationActivity.class);
            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
        } else {
            // Both branches finish the splash so it does not stay beneath the next screen, and
            // overridePendingTransition(0, 0) suppresses the transition animation.
            startActivity(new Intent(this, NavigationActivity.class));
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        //禁用back键
    }

    private void playStartAudio() {
        SoundEffectPlayer.getInstance().play(BunnyEarsStoryApplication.getInstance(), R.raw.mtd_audio_start_app_tip);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code is passed on, so PermissionHelper must work out the outcome
        // itself.
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode);
    }

    private void addFragment(Fragment fragment, int id, Bundle bundle, String str, String tag) {
        fragment.setArguments(bundle);
        // Added to the back stack, although back presses are ignored in this activity.
        getSupportFragmentManager().beginTransaction().replace(id, fragment, tag).addToBackStack(str).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears PermissionHelper state so a request begun here does not outlive the activity.
        PermissionHelper.getInstance().reset();
    }

    public void initAnalytics() {
        // The channel is used as the pair's key. The unique id goes into the package name field,
        // and the version name field gets the user id when logged in, else an empty string. Debug
        // mode is on only when getReleaseMode() returns 2, upload is not limited to Wi-Fi, and the
        // cache size is 1.
        Analytics.Builder builder = new Analytics.Builder(BunnyEarsStoryApplication.getInstance());
        //appkey,渠道
        builder.setKeyValue(new KeyValuePair().setValue("YOUR_ANALYTICS_APP_KEY").setKey(AppConfig.getInstance().getChannel()))
                //手机唯一码,uid
                .setAppInfo(new AppInfo().setPackageName((String) Config.getValue(SysConfigKey.UNIQUEID)).setVersionName(ConfigManager.getInstance().isLoggedIn() ? (String.valueOf(ConfigManager.getInstance().getCurrentUser().getUid())) : ""))
                .setOptions(new ReportOptions()
                        .setDebugMode(BaseApplication.getApplication().getStartupConfig().getReleaseMode() == 2)
                        .setUploadOnWifi(false)
                        .setMaxCacheSize(1))
                .submit();
    }
}
