/*
 * Opens the three private SharedPreferences files the analytics code uses: send state such as the
 * last config URL, general settings such as the app key and gzip flag, and the stored device id.
 */
package com.m4399.analytics.upload;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs {

    public static SharedPreferences getSendConfig(Context context) {
        return context.getSharedPreferences("MyAnalytics_send_config", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getGeneralConfig(Context context) {
        return context.getSharedPreferences("MyAnalytics_general_config", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDeviceIdConfig(Context context) {
        return context.getSharedPreferences("MyAnalytics_device_id", Context.MODE_PRIVATE);
    }

}
