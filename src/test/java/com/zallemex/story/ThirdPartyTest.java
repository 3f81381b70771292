package com.zallemex.story;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.manager.task.TaskSubmitter;
import com.zallemex.story.thirdparty.ActionManager;
import com.m4399.framework.utils.SharedPreferencesUtils;
import com.zallemex.story.home.controllers.StoryBookListActivity;
import com.zallemex.story.home.controllers.SpecialDetailActivity;
import com.zallemex.story.mycenter.controllers.FeedbackActivity;
import com.zallemex.story.manager.TuerService;
import com.zallemex.story.manager.push.AlarmScheduler;
import com.zallemex.story.manager.push.GTPushIntentService;
import com.zallemex.story.mycenter.account.ShopUnlockRequest;
import com.zallemex.story.mycenter.controllers.AboutActivity;
import com.zallemex.story.stub.StubServer;
import com.zallemex.story.thirdparty.miniprogram.WechatMiniProgramAction;
import com.zallemex.story.common.widget.ShareDialog;
import com.zallemex.story.thirdparty.share2.MediaImage;
import com.zallemex.story.thirdparty.share2.ShareMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing and push messages, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

    @Before
    public void setUp() {
        StandIn.server();
    }

    /** Opens the app's share sheet for a topic on a screen and taps one of its channels. */
    private static ActivityController<AboutActivity> shareTopicBy(int channel, MediaImage cover) {
        // The controller is returned so a caller can hand the hosting screen a new intent, as the
        // Weibo test does; AboutActivity only serves as a host.
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        Activity screen = controller.get();
        ShareDialog sheet = new ShareDialog(screen);
        // the callers of ShareMessage pass the link first
        sheet.showShare(new ShareMessage("http://m.story.example/special/502.html", "经典童话精选", "十个经典童话", cover));
        // channel is a view id inside the sheet; the 400 ms settle lets the channel's handler and
        // any loading it starts finish.
        sheet.findViewById(channel).performClick();
        StandIn.settle(400);
        return controller;
    }

    @Test
    public void copyLinkPutsTheLinkOnTheClipboard() {
        shareTopicBy(R.id.v_share_content_url, null);
        ClipboardManager clipboard = (ClipboardManager) StandIn.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.story.example/special/502.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void wechatShareWithoutWechatEndsAtTheInstallCheck() {
        // No WeChat is installed on the test device, so this share stops at the install check.
        shareTopicBy(R.id.v_share_content_wechat, null);
        // the handler's install check shows its tip in a dialog, and nothing is sent
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        // The latest dialog is taken to be the tip; its text must equal the uninstalled_wechat_tip
        // string.
        assertTrue(tip.isShowing());
        assertTrue(StandIn.texts(tip.getWindow().getDecorView()).contains(StandIn.app().getString(R.string.uninstalled_wechat_tip)));
    }

    public static class ShareResults {
        final List<Integer> got = new java.util.ArrayList<>();

        @Subscribe(tags = {@Tag("tag.third.party.share.result")})
        public void onResult(android.os.Bundle result) {
            got.add(result.getInt("result"));
        }
    }

    @Test
    public void weiboShareWithoutWeiboReportsItsFailure() {
        // Registered before sharing so no result is missed, and unregistered in finally so later
        // tests never reach it.
        ShareResults results = new ShareResults();
        RxBus.get().register(results);
        try {
            // Weibo's post carries the cover, which is loaded first
            ActivityController<AboutActivity> screen = shareTopicBy(R.id.v_share_content_weibo,
                    new MediaImage("http://res.story-server.example/img/purple.png"));
            // Weibo's answer brings the sharing screen back on top (single top): Android hands it the new intent
            Intent answer = StandIn.settleUntil(5000, () -> shadowOf(StandIn.app()).peekNextStartedActivity() != null)
                    ? shadowOf(StandIn.app()).getNextStartedActivity() : null;
            // If no start came within 5 s, answer is null and this line fails the test.
            assertEquals(2, answer.getIntExtra("_weibo_resp_errcode", 0));
            assertEquals(AboutActivity.class.getName(), answer.getComponent().getClassName());
            // newIntent delivers the answer as onNewIntent, the way Android does for a single-top
            // screen already on top.
            screen.newIntent(answer);
            StandIn.settle(200);
            // Exactly one result, 0, is posted for this failed share, alongside the share_failed
            // toast.
            assertEquals(java.util.Collections.singletonList(0), results.got);
            assertTrue(ShadowToast.showedToast(StandIn.app().getString(R.string.share_failed)));
        } finally {
            RxBus.get().unregister(results);
        }
    }

    /** Delivers a GeTui payload the way the push service hands it to the app's intent service. */
    private static void deliver(String payload) {
        // deliverMessage must accept the bytes; UTF-8 carries the payload's Chinese title and
        // content.
        assertTrue(PushManager.getInstance().deliverMessage(StandIn.app(), payload.getBytes(StandardCharsets.UTF_8)));
        runStartedPushService();
    }

    /**
     * Drains every queued service start and runs only GTPushIntentService ones, with flags 0 and
     * start id 1; other starts are dropped.
     */
    private static void runStartedPushService() {
        for (Intent started; (started = shadowOf(StandIn.app()).getNextStartedService()) != null; ) {
            if (GTPushIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(GTPushIntentService.class, started).create().startCommand(0, 1);
            }
        }
        StandIn.settle(300);
    }

    @Test
    public void aTopicPushShowsANotificationWhoseTapOpensTheTopicAndARepeatedKeyIsDropped() throws Exception {
        // the app's background service sets up push when it starts
        Robolectric.buildService(TuerService.class).create().startCommand(0, 1);
        // Notifications are counted on the shadow manager, which keeps every one the app posted.
        NotificationManager notifications = (NotificationManager) StandIn.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // the app reads a payload as an array of messages
        String payload = "[{\"key\":\"push-502-" + System.nanoTime() + "\",\"pushId\":7,\"type\":3,\"title\":\"新专辑上线\","
                + "\"content\":\"经典童话精选\",\"value\":\"502\"}]";
        // The nanoTime in the key makes it new to this run, so only the second delivery can count
        // as a repeat.
        deliver(payload);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        // Same payload, same key: the notification count must stay at 1.
        deliver(payload);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Firing the notification's PendingIntent stands in for the user's tap.
        shown.get(0).contentIntent.send();
        StandIn.settle(300);
        // the latest start (home goes first when no screen is open)
        Intent opened = shadowOf(StandIn.app()).getNextStartedActivity();
        assertEquals(SpecialDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The payload's value "502" must reach the topic screen as its topic id extra.
        assertEquals("502", opened.getStringExtra("SPECIAL_TOPIC_ID_KEY"));
    }

    @Test
    public void aNewClientIdIsUploadedToTheServer() {
        // Push is set up by this service's start, so it must run before the client id arrives.
        Robolectric.buildService(TuerService.class).create().startCommand(0, 1);
        String clientId = "cid-" + System.nanoTime();
        assertTrue(PushManager.getInstance().deliverClientId(StandIn.app(), clientId));
        runStartedPushService();
        assertTrue(StandIn.settleUntil(5000, () -> StandIn.server().log("pushInfo").toString().contains(clientId)));
    }

    @Test
    public void contactServiceWithoutWechatOpensFeedbackTypeTwo() {
        Activity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // With WeChat absent, opening the mini program falls back to the feedback screen with type
        // 2.
        new WechatMiniProgramAction(screen).openMiniProgram("test");
        Intent opened = shadowOf(StandIn.app()).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("intent.extra.feedback.type", 0));
    }

    @Test
    public void theLocalReminderPicksItsMessageByIdleDaysAndSetsTheNext() throws Exception {
        AlarmManager alarms = (AlarmManager) StandIn.app().getSystemService(Context.ALARM_SERVICE);
        new AlarmScheduler().scheduleReminder(3, StandIn.app());
        // The reminder's PendingIntent is taken from the alarm just scheduled.
        PendingIntent reminder = shadowOf(alarms).getNextScheduledAlarm().operation;
        // ten days pass without the app being opened
        SharedPreferencesUtils.putLong("last.open.app.date", System.currentTimeMillis() - 10 * 86400000L);
        // Fired by hand as if the alarm went off, after the last-open date was moved back.
        reminder.send();
        StandIn.settle(100);
        // Notification id 9 is the reminder; for ten idle days its tap must open
        // StoryBookListActivity.
        Notification shown = shadowOf((NotificationManager) StandIn.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
        assertEquals(StoryBookListActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // The next alarm must lie more than 14 days ahead, that is 14 × 86,400,000 = 1,209,600,000
        // ms past now.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis() + 14 * 86400000L);
    }

    @Test
    public void aWechatSignInAnswerReachesTheLoginScreen() {
        // Logged out first, so the navigator opens the login screen.
        ConfigManager.getInstance().logout();
        StoryNavigator.getInstance().openLogin(StandIn.app(), null);
        Activity login = StandIn.followStartedActivity();
        // neither app is installed here, so their buttons stay hidden
        assertEquals(View.GONE, login.findViewById(R.id.v_login_wechat).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.v_login_qq).getVisibility());
        // WeChat answers a sign-in the user cancelled; WXEntryActivity posts it on the bus
        ActionManager.getInstance().setAuthType(0);
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // Posted as WXEntryActivity would; the 200 ms settle lets the login screen's subscriber
        // run on the main looper.
        RxBus.get().post("tag.wechat.action.response", cancelled);
        StandIn.settle(200);
        // a toast from an earlier test's late answer may follow it
        assertTrue(ShadowToast.showedToast(login.getString(R.string.login_failed)));
    }

    @Test
    public void aShareWechatReportsDoneSubmitsTheShareTask() {
        ConfigManager.getInstance().logout();
        StandIn.signIn("13800090001");
        // tasks open only once the user has unlocked them in the shop
        StubServer.paid = true;
        assertEquals(100, StandIn.load(new ShopUnlockRequest()::loadData));
        StubServer.paid = false;
        // Clears the submitter's state left by earlier tests before the share.
        TaskSubmitter.getInstance().reset();
        // The share stops at the install check; the answer below is posted straight on the bus
        // instead.
        shareTopicBy(R.id.v_share_content_wechat, null);
        // WeChat answers that the share went out; WXEntryActivity posts its answer on the bus
        SendMessageToWX.Resp sent = new SendMessageToWX.Resp();
        sent.errCode = BaseResp.ErrCode.ERR_OK;
        RxBus.get().post("tag.wechat.action.response", sent);
        Set<String> done = StandIn.server().state("tasks.done", ConcurrentHashMap::newKeySet);
        assertTrue(StandIn.settleUntil(5000, () -> done.toString().contains(":share/common")));
        assertTrue(ShadowToast.showedToast(StandIn.app().getString(R.string.share_success)));
    }
}
