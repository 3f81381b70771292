/*
 * Static helpers read device, package, display and network facts from a Context, and getDeviceInfo
 * gathers them, together with ReportConfig's ids, channel and user, into a new map on each call.
 * Lookups that can fail sit in try blocks or null checks and fall back to "". The network getters
 * share getActiveNetwork. IdProvider is one shared instance whose getters delegate to these
 * helpers for the request header ids.
 */
package com.m4399.b.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.m4399.analytics.upload.CrashUtils;
import com.m4399.report.ReportConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Device and app facts that the reports and the uploader send. Every getter gives "" rather than
 * null when a value can't be read.
 */
public class DeviceInfo {

    /** One id for the life of the process. */
    private static final String SESSION_ID = UUID.randomUUID().toString().replace("-", "");

    /**
     * Created once with the class and returned by getIdProvider to every caller.
     */
    private static final IdProvider ID_PROVIDER = new IdProvider();

    /** A fresh, writable map that describes the device, the app and the reporting user. */
    public static Map<String, Object> getDeviceInfo(Context context) {
        // device_id and session_id come from ReportConfig, not from getDeviceId and getSessionId
        // below; channel and user_id are read from ReportConfig at each call.
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("device_id", ReportConfig.getDeviceId(context));
        info.put("session_id", ReportConfig.getSessionId(context));
        info.put("package", getAppPackage(context));
        info.put("app_version", getAppVersionName(context));
        info.put("version_code", getAppVersionCode(context));
        info.put("model", getModel());
        info.put("brand", Build.BRAND);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("resolution", getDisplayPixels(context));
        info.put("network", getNetworkType(context));
        info.put("channel", ReportConfig.channel);
        info.put("user_id", ReportConfig.userId);
        // Wall-clock time in milliseconds at the moment the map is built.
        info.put("ts", System.currentTimeMillis());
        return info;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getSessionId(Context context) {
        // The context is unused; the id is a UUID without dashes, 32 hex characters, fixed when
        // the class loads.
        return SESSION_ID;
    }

    /** MD5 of the app's first signing certificate. */
    public static String getSignatureMd5(Context context) {
        try {
            // GET_SIGNATURES asks for the signing certificates; only the first one is hashed, from
            // its hex text form.
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                return CrashUtils.md5(signatures[0].toCharsString());
            }
        } catch (Exception e) {
            // no signature to read
        }
        // Reached when the lookup throws or the package reports no signatures.
        return "";
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A versionCode of 42 becomes "42"; an unreadable package gives "" rather than a number.
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** Screen size as "width*height" in pixels. */
    public static String getDisplayPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a screen 1080 wide and 2340 high gives "1080*2340".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every connected type besides Wi-Fi, Ethernet included, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddressRaw(Context context) {
        try {
            // WifiManager comes from the application context; a null connection info throws inside
            // the try and ends as "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // All three conditions must hold; a network that is still connecting counts as not
        // connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static IdProvider getIdProvider() {
        return ID_PROVIDER;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            // An exception here, such as a denied network-state permission, yields null, which
            // every caller treats as no network.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The ids sent as request headers: a-id the Android id, e-id the device id, s-id the
     * session id, m-id the MAC address.
     */
    public static class IdProvider {
        public String getAId(Context context) {
            return DeviceInfo.getDeviceId(context);
        }

        public String getEId(Context context) {
            // Unlike getAId, the e-id comes from ReportConfig rather than from the Android id read
            // above.
            return ReportConfig.getDeviceId(context);
        }

        public String getSId(Context context) {
            return getSessionId(context);
        }

        public String getMId(Context context) {
            return getMacAddressRaw(context);
        }
    }
}
