/*
 * Holds the device, app and user identifiers attached to reported events. collect fills most
 * fields once from system properties and helper classes; userId, visitorId and channelId stay null
 * until their setters run. refresh can run repeatedly: it updates the network type on every call
 * and fills each permission-gated identifier the first time its permission is found granted.
 * toJson and toMap serialize the current field values as they are.
 */
package app.event;

import analytics.util.DeviceUtils2;
import analytics.util.EnvironmentChecks;
import analytics.util.NetworkType;
import analytics.util.PackageUtils;
import analytics.util.PermissionUtils;
import app.device.DeviceIdStore;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Map;
import java.util.TreeMap;

/**
 * <p/>
 * 设备信息
 */

public class DeviceInfo {
    public String sdkVersion;
    public String osVersion;
    public String userAgent;
    public String deviceModel;
    public String networkType;
    public int screenHeight;
    public int screenWidth;
    public String packageName;
    public String appVersion;
    public String versionCode;
    public String androidId;
    public String visitorId;
    public String storageId;
    public String userId;
    public String imei;
    public String imsi;
    public String channelId;
    public boolean emulator;
    public boolean rooted;
    public boolean xposed;

    /**
     * Both start true so refresh re-reads identifiers that collect read before permission was
     * granted; each flag is cleared once its values are read under the permission.
     */
    public boolean phoneStatePending = true;
    public boolean storagePending = true;

    public static DeviceInfo collect(Context context) {
        DeviceInfo info = new DeviceInfo();
        // Brand and model joined by an underscore, e.g. brand B and model M give "B_M".
        info.deviceModel = Build.BRAND + "_" + Build.MODEL;
        // Read here without checking the permission; refresh reads them again after
        // READ_PHONE_STATE is granted.
        info.imei = DeviceUtils2.getDeviceId(context);
        info.imsi = DeviceUtils2.getSubscriberId(context);
        info.storageId = DeviceIdStore.getStorageId();

        info.androidId = DeviceUtils2.getAndroidId(context);
        info.networkType = NetworkType.getNetworkType(context);
        Pair<Integer, Integer> metrics = DeviceUtils2.getScreenSize(context);
        // Pair.first is taken as the width and Pair.second as the height.
        info.screenWidth = metrics.first;
        info.screenHeight = metrics.second;
        info.packageName = context.getPackageName();
        info.appVersion = PackageUtils.getVersionName();
        info.rooted = EnvironmentChecks.isRooted();
        info.emulator = EnvironmentChecks.isEmulator();
        info.xposed = EnvironmentChecks.isXposed();
        info.versionCode = String.valueOf(PackageUtils.getVersionCode());
        info.osVersion = Build.VERSION.RELEASE;
        info.sdkVersion = "1.1.4_13";
        // Always empty, so toJson emits a quoted empty string for it.
        info.userAgent = "";
        return info;
    }

    public String toJson() {
        // Produces a JSON fragment of three named objects with no surrounding braces, so the
        // caller must embed it in an object. Values are inserted without escaping; a null String
        // field appears as the text null inside quotes, while the three booleans and two ints are
        // written bare.
        return String.format("\"userinfo\":"
                        + "{\"uid\":\"%s\","
                        + "\"vid\":\"%s\","
                        + "\"$distinct_id\":\"%s\","
                        + "\"$imei\":\"%s\","
                        + "\"$imsi\":\"%s\","
                        + "\"$androidid\":\"%s\","
                        + "\"$channel\":\"%s\"},"
                        + "\"appinfo\":{"
                        + "\"$app_version\":\"%s\","
                        + "\"$version_code\":\"%s\","
                        + "\"$package_name\":\"%s\"},"
                        + "\"env\":{"
                        + "\"root\":%s,"
                        + "\"emulator\":%s,"
                        + "\"xposed\":%s,"
                        + "\"$system\":\"%s\","
                        + "\"$sdk\":\"%s\","
                        + "\"$network_type\":\"%s\","
                        + "\"$model\":\"%s\","
                        + "\"$useragent\":\"%s\","
                        + "\"$screen_width\":%s,"
                        + "\"$screen_height\":%s}",
                this.userId,
                this.visitorId,
                this.storageId,
                this.imei,
                this.imsi,
                this.androidId,
                this.channelId,
                this.appVersion,
                this.versionCode,
                this.packageName,
                this.rooted,
                this.emulator,
                this.xposed,
                this.osVersion,
                this.sdkVersion,
                this.networkType,
                this.deviceModel,
                this.userAgent,
                this.screenWidth,
                this.screenHeight);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Map<String, String> toMap() {
        // TreeMap orders keys alphabetically, so iteration yields androidId, channel, imei, imsi,
        // uid, vid whatever the insertion order; null values stay as entries.
        Map<String, String> map = new TreeMap<>();
        map.put("vid", this.visitorId);
        map.put("uid", this.userId);
        map.put("imsi", this.imsi);
        map.put("imei", this.imei);
        map.put("channel", this.channelId);
        map.put("androidId", this.androidId);

        return map;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void refresh(Context context) {
        // Network type can change at any time, so it is re-read on every call.
        networkType = NetworkType.getNetworkType(context);
        if (phoneStatePending
                && PermissionUtils
                .hasPermissions(Manifest.permission.READ_PHONE_STATE)) {
            imei = DeviceUtils2.getDeviceId(context);
            imsi = DeviceUtils2.getSubscriberId(context);
            androidId = DeviceUtils2.getAndroidId(context);
            // Clearing the flag stops later refreshes from querying these identifiers again.
            phoneStatePending = false;
        }

        if (storagePending
                && PermissionUtils
                .hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            storageId = DeviceIdStore.getStorageId();
            // The storage id is persisted only here, while the write-storage permission is held.
            DeviceIdStore.persist();
            storagePending = false;
        }

        // Without that permission, an empty id still falls back to whatever the store returns.
        if (TextUtils.isEmpty(storageId)) {
            storageId = DeviceIdStore.getStorageId();
        }
    }
}
