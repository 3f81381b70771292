package com.zallemex.story;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import android.content.Intent;

import com.m4399.framework.utils.SharedPreferencesUtils;
import com.zallemex.story.application.AppConfig;
import com.zallemex.story.application.ApplicationActivity;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.entity.SplashAdModel;
import com.zallemex.story.home.controllers.AgeSelectActivity;
import com.zallemex.story.home.controllers.SpecialDetailActivity;
import com.zallemex.story.manager.AppConfigManager;
import com.zallemex.story.manager.splash.SplashAdManager;
import com.zallemex.story.navigation.controllers.NavigationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start: splash, first-run guide, age choice, the tab host with the home feed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        StandIn.server();
        shadowOf(StandIn.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * An exact match against each collected text, so a text that is only part of a longer TextView
     * does not count.
     */
    private static boolean shows(Activity activity, String text) {
        return StandIn.texts(activity.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void newUserGoesFromSplashThroughGuideAndAgeChoiceToTheHomeFeed() {
        // No last version code is stored here, unlike the returning-user test, so the launcher's
        // next screen must be the first-run guide.
        StandIn.launch();
        Activity guide = StandIn.awaitStartedActivity(5000);
        assertTrue(guide instanceof NavigationActivity);
        guide.findViewById(R.id.btn_enter).performClick();
        Activity age = StandIn.awaitStartedActivity(2000);
        assertTrue(age instanceof AgeSelectActivity);
        age.findViewById(R.id.parent_age_select_3).performClick();
        Activity home = StandIn.awaitStartedActivity(2000);
        assertTrue(home instanceof ApplicationActivity);
        // Tapping the third age button must leave the recommended age at 2.
        assertEquals(2, ConfigManager.getInstance().getRecommendAge());
        assertTrue(StandIn.settleUntil(10000, () -> shows(home, "睡前绘本") && shows(home, "动画故事")));
    }

    @Test
    public void skippingTheAgeChoiceOpensTheHomeOnce() {
        // Built alone, without splash or guide, so only the skip path runs.
        Activity age = Robolectric.buildActivity(AgeSelectActivity.class).setup().get();
        age.findViewById(R.id.btn_age_select_skip).performClick();
        // getNextStartedActivity removes the intent it returns, so the null that follows proves
        // the skip tap started the home exactly once.
        assertEquals(ApplicationActivity.class.getName(),
                shadowOf(StandIn.app()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(StandIn.app()).getNextStartedActivity());
    }

    @Test
    public void returningUserSeesTheCachedSplashAdAndATapOpensItsTopic() {
        // Storing the current version code as the last one makes this launch a returning user's.
        SharedPreferencesUtils.putInt("pref.last.version.code", AppConfig.getInstance().getVersionCode());
        AppConfigManager.getInstance().loadConfig();
        // Loading the config fetches the splash ad; the wait lasts until an ad is valid and its
        // image file exists on disk.
        assertTrue(StandIn.settleUntil(10000, () -> {
            SplashAdModel ad = SplashAdManager.getInstance().getValidAd();
            return ad != null && new File(SplashAdManager.getInstance().getImagePath(ad)).exists();
        }));
        Activity splash = StandIn.launch();
        // The splash gets 3 s to show the ad view.
        assertTrue(StandIn.settleUntil(3000, () -> {
            View ad = splash.findViewById(R.id.iv_splash_ad);
            return ad != null && ad.isShown();
        }));
        // Stored before the tap, as the age choice would have done.
        ConfigManager.getInstance().setRecommendAge(2);
        splash.findViewById(R.id.iv_splash_ad).performClick();
        // Each call takes the next queued start in order: the guide screen first, then the home.
        assertTrue(StandIn.followStartedActivity() instanceof NavigationActivity);
        assertTrue(StandIn.followStartedActivity() instanceof ApplicationActivity);
        // the ad's target opens over the screen that is showing half a second later
        StandIn.settle(800);
        // Every start queued since is drained, so the topic screen is found wherever it falls in
        // the queue.
        java.util.List<String> started = new java.util.ArrayList<>();
        for (Intent next; (next = shadowOf(StandIn.app()).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.contains(SpecialDetailActivity.class.getName()));
    }

    @Test
    public void configReplyReachesConfigManager() {
        // Both values are cleared first, so the condition below can only turn true from the config
        // reply.
        ConfigManager.getInstance().setMycenterBabyAlbum(false);
        ConfigManager.getInstance().setHotKeywords(new java.util.ArrayList<>());
        AppConfigManager.getInstance().loadConfig();
        assertTrue(StandIn.settleUntil(10000, () -> ConfigManager.getInstance().isMycenterBabyAlbum()
                && !ConfigManager.getInstance().getHotKeywords().isEmpty()));
    }

    @Test
    public void homeShowsItsErrorWhileTheServerIsDownAndReloadsWhenItIsBack() {
        // The proxy stays on the closed port, so the home's requests get no answer at all.
        StandIn.stopServer();
        Activity home = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        assertTrue(StandIn.settleUntil(10000, () -> {
            View retry = home.findViewById(R.id.btn_result);
            return retry != null && retry.isShown();
        }));
        StandIn.server();
        // with no answer at all the button offers the network settings; a tap on the page reloads
        home.findViewById(R.id.layout_loading_view).performClick();
        assertTrue(StandIn.settleUntil(10000, () -> shows(home, "睡前绘本")));
    }
}
