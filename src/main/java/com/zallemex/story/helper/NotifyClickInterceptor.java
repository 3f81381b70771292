/*
 * Turns a tapped push notification into app navigation. It parses the JSON carried in the intent
 * extra into a PushMessage, reports the click with the push id, and opens the home screen first
 * when no activity is current. It then switches on the message type to open the matching page.
 */
package com.zallemex.story.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.manager.PageNavigator;
import com.zallemex.story.manager.push.PushMessage;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.navigation.controllers.AppUpgradeManager;

import java.util.Collections;

import app.log.Debug;

public class NotifyClickInterceptor {

    public static void handleNotificationIntent(Context context, Intent intent) {
        String notifyMessageJson = intent.getStringExtra("intent.extra.push.notification");
        // A missing or empty payload means the intent did not come from a push notification, so
        // nothing is reported or opened.
        if (TextUtils.isEmpty(notifyMessageJson)) {
            return;
        }
        final PushMessage pushMessage = new PushMessage();
        pushMessage.parse(JSONUtils.parseJSONObjectFromString(notifyMessageJson));
        Debug.e("NotifyClickInterceptor %s", pushMessage.toJson());
        reportPushClick(String.valueOf(pushMessage.getPushId()));
        // With no activity in front, home is opened before the type-specific page, and the switch
        // below still runs.
        if (BaseApplication.getApplication().getCurActivity() == null) {
            StoryNavigator.getInstance().openApplicationHome(context, null);
        }
        Bundle bundle = new Bundle();
        switch (pushMessage.getType()) {
            // Upgrade push: home is opened again as a new task before the upgrade check runs.
            case 1:
                StoryNavigator.getInstance().openApplicationHome(context, null, Intent.FLAG_ACTIVITY_NEW_TASK);
                AppUpgradeManager.getInstance().checkUpgrade();
                Debug.e("NotifyClickInterceptor 推送收到升级通知");
                break;
            case 2:
                Debug.e("NotifyClickInterceptor 推送收到分类通知");
                // The category id is parsed from the message value with Integer.valueOf, so a
                // non-numeric value throws NumberFormatException out of this method.
                bundle.putInt("intent.extra.category.id", Integer.valueOf(pushMessage.getValue()));
                bundle.putString("intent.extra.category.title", pushMessage.getTitle());
                StoryNavigator.getInstance().openCategoryDetail(context, bundle);
                break;
            case 3:
                Debug.e("NotifyClickInterceptor 推送收到专题通知");
                bundle.putString("SPECIAL_TOPIC_ID_KEY", pushMessage.getValue());
                bundle.putString("SPECIAL_TOPIC_NAME_KEY", pushMessage.getTitle());
                StoryNavigator.getInstance().openSpecialTopicDetail(context, bundle);
                break;
            case 5:
                Debug.e("NotifyClickInterceptor 推送收到绘本通知");
                // Book push: the model is built with type 0, in contrast to type 1 for the audio
                // case.
                StoryListItemModel book = new StoryListItemModel();
                book.setResourceId(pushMessage.getValue());
                book.setName(pushMessage.getName());
                book.setType(0);
                book.setImageUrl(pushMessage.getPic());
                book.setMd5(pushMessage.getMd5());
                book.setWatchNum(Long.valueOf(pushMessage.getPlayNum()));
                StoryNavigator.getInstance().openBook(context, book);
                break;
            case 4:
                Debug.e("NotifyClickInterceptor 推送收到音频通知");
                // Audio push: the single resource is also passed as a one-item list to
                // openResource.
                StoryListItemModel resource = new StoryListItemModel();
                resource.setResourceId(pushMessage.getValue());
                resource.setName(pushMessage.getName());
                resource.setType(1);
                resource.setSoundUrl(pushMessage.getUrl());
                resource.setImageUrl(pushMessage.getPic());
                resource.setSort(pushMessage.getSort());
                resource.setTime(pushMessage.getTime());
                resource.setWatchNum(Long.valueOf(pushMessage.getPlayNum()));
                resource.setMd5(pushMessage.getMd5());
                resource.setUploader(pushMessage.getUploader());
                StoryNavigator.getInstance().openResource(context, resource, Collections.singletonList(resource));
                break;
            case 6:
                Debug.e("NotifyClickInterceptor 推送收到链接通知");
                bundle.putString("intent.extra.webview.title", pushMessage.getTitle());
                // The link URL travels in the message value field, and isScreen selects
                // full-screen mode.
                bundle.putString("intent.extra.webview.url", pushMessage.getValue());
                bundle.putBoolean("intent.extra.is.fullscreen", pushMessage.isScreen());
                StoryNavigator.getInstance().openWebView(context, bundle);
                break;
            case 9:
                Debug.e("NotifyClickInterceptor 推送收到意见通知");
                StoryNavigator.getInstance().openFeedbackType(context, 0);
                break;
            case 11:
                Debug.e("NotifyClickInterceptor 推送收到精品专题通知");
                StoryNavigator.getInstance().openSpecialTopicById(context, pushMessage.getValue(), pushMessage.getName());
                break;
            // Type codes not listed here only get the click report and the optional home launch
            // above.
            default:
                break;
        }
    }

    private static void reportPushClick(String pushId) {
        // Hands the push id to PageNavigator.open with code 7; the click is reported through that
        // call.
        PageNavigator.getInstance().open(pushId, 7);
    }
}
