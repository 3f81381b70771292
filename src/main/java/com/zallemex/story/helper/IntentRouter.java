/*
 * Turns a launch Intent into a navigation call through StoryNavigator on the held activity.
 * dispatchIntent checks extras in a fixed order and acts on the first one present.
 * handleOpenWebUrl reacts only to a data URI whose path is /openWebUrl, and it extracts the target
 * url and a fullscreen flag from the URI text.
 */
package com.zallemex.story.helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zallemex.story.application.ApplicationActivity;
import com.zallemex.story.manager.router.StoryNavigator;

/**
 * 深度链接处理Helper
 *
 */

public class IntentRouter {
    private ApplicationActivity activity;

    public IntentRouter(ApplicationActivity activity) {
        this.activity = activity;
    }

    /**
     * 对启动应用传进来的intent进行处理，例如显示指定组合故事。
     */
    public void dispatchIntent(Intent intent) {
        // 显示指定的多个组合故事
        if (intent.hasExtra("intent.extra.stories")) {
            // Stories take precedence over a topic id, which takes precedence over a category id;
            // an intent with none of these extras is ignored.
            String json = intent.getStringExtra("intent.extra.stories");
            StoryNavigator.getInstance().openStoryJsonAt(activity, json, 0);
        }
        // 显示指定id的专题内容
        else if (intent.hasExtra("SPECIAL_TOPIC_ID_KEY")) {
            String topicId = intent.getStringExtra("SPECIAL_TOPIC_ID_KEY");
            String topicName = intent.getStringExtra("SPECIAL_TOPIC_NAME_KEY");
            StoryNavigator.getInstance().openSpecialTopic(activity, topicId, topicName);
        }
        // 显示指定id的分类内容
        else if (intent.hasExtra("intent.extra.category.id")) {
            // A missing category extra, or one that is not an int, yields 0.
            int categoryId = intent.getIntExtra("intent.extra.category.id", 0);
            String categoryTitle = intent.getStringExtra("intent.extra.category.title");
            StoryNavigator.getInstance().openCategory(activity, categoryId, categoryTitle);
        }
    }

    /**
     * 处理URI点击，跳转到网页页面
     */
    public void handleOpenWebUrl(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        if ("/openWebUrl".equals(uri.getPath())) {
            Uri webUri = intent.getData();
            String uriStr = webUri.toString();
            android.support.v4.util.ArrayMap<String, String> paramMap = parseUrlParams(uriStr);
            Bundle bundle = new Bundle();
            bundle.putString("intent.extra.webview.url", paramMap.get("url"));
            // The page is fullscreen only when screen is exactly "1"; the default "0" set by
            // parseUrlParams means not fullscreen.
            bundle.putBoolean("intent.extra.is.fullscreen", "1".equals(paramMap.get("screen")));
            StoryNavigator.getInstance().openWebView(activity, bundle, new int[0]);
        }
    }

    /**
     * 解析中间页链接参数
     */
    private android.support.v4.util.ArrayMap<String, String> parseUrlParams(String uriStr) {
        String tempParams;
        // Parameters are read after the first '#' when the URI has one, and otherwise after the
        // first '?'.
        if (uriStr.contains("#")) {
            tempParams = uriStr.substring(uriStr.indexOf('#') + 1);
        } else {
            tempParams = uriStr.substring(uriStr.indexOf('?') + 1);
        }

        android.support.v4.util.ArrayMap<String, String> paramsMap = new android.support.v4.util.ArrayMap<>();

        paramsMap.put("screen", "0");
        if (tempParams.contains("screen")) {
            paramsMap.put("screen", tempParams.substring(tempParams.indexOf("screen") + "screen".length() + 1));
            tempParams = tempParams.substring(0, tempParams.indexOf("screen"));
        }
        String url = tempParams.substring(tempParams.indexOf("=") + 1);
        paramsMap.put("url", url.endsWith("?") || url.endsWith("&") ? url.substring(0, url.length() - 1) : url);

        return paramsMap;
    }
}
