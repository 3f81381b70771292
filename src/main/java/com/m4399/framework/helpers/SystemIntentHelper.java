/*
 * Builds system settings intents. The new-task flag lets callers start them from a non-activity
 * context such as the application.
 */
package com.m4399.framework.helpers;

import android.content.Intent;
import android.provider.Settings;

/**
 * 系统界面的 Intent
 */
public class SystemIntentHelper {

    /**
     * 系统的网络设置界面
     */
    public static Intent createNetworkSetting() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
