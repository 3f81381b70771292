/*
 * Routes broadcasts by action: boot completion starts TuerService, connectivity changes go to
 * NetworkStatusManager, and the push notification action goes to NotifyClickInterceptor. Other
 * actions, including the screen on/off actions TuerService registers for, are only logged.
 */
package com.zallemex.story.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import timber.log.Timber;

import com.m4399.framework.manager.network.NetworkStatusManager;
import com.zallemex.story.helper.NotifyClickInterceptor;

/**
 * 广播接收者
 */
public class TuerReceiver extends BroadcastReceiver {

    /**
     * @param context 上下文
     * @param intent  当前的广播
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts without an action are ignored before logging.
        if (TextUtils.isEmpty(action)) return;

        Timber.d("TuerReceiver onReceive action %s", action);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // 系统启动
            TuerService.start(context);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkStatusManager.onNetworkChanged();
        } else if ("intent.action.push_notification".equals(action)) {
            NotifyClickInterceptor.handleNotificationIntent(context, intent);
        }
    }

}
