/*
 * Wraps an Android NetworkInfo and answers connectivity questions from it. Every query first
 * checks networkAvalible, so a null or disconnected info reads as no network. getNetworkType and
 * getNetworkTypeName then tell Wi-Fi, mobile and other connections apart. setNetworkInfo replaces
 * the wrapped info, and later queries use the new value.
 */
package com.m4399.framework.manager.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络状态
 */
public class NetworkStats {

    /**
     * getNetworkType 在 Wi-Fi 下的值；移动网络时为 TelephonyManager 的网络子类型，无网络时为 -1
     */
    public static final int TYPE_WIFI = 999;

    private NetworkInfo networkInfo;

    public NetworkStats(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setNetworkInfo(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public boolean networkAvalible() {
        // Needs both a non-null info and a connected state, so a network that is still connecting
        // counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean checkIsWifi() {
        return networkAvalible() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean networkMobile() {
        return networkAvalible() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public int getNetworkType() {
        if (!networkAvalible()) {
            return -1;
        }
        // Connected types that are neither Wi-Fi nor mobile, such as Ethernet, also fall through
        // to getSubtype here.
        return checkIsWifi() ? TYPE_WIFI : networkInfo.getSubtype();
    }

    /**
     * WIFI、2G、3G、4G、MOBILE（其他移动网络）、OTHER 或 NONE
     */
    public String getNetworkTypeName() {
        if (!networkAvalible()) {
            return "NONE";
        }
        if (checkIsWifi()) {
            return "WIFI";
        }
        // Connected networks that are neither Wi-Fi nor mobile are named OTHER before any subtype
        // is looked at.
        if (!networkMobile()) {
            return "OTHER";
        }
        // Mobile subtypes are grouped into buckets: a connected EDGE link gives 2G, HSPAP gives 3G
        // and LTE gives 4G. Any subtype not listed, including unknown, gives MOBILE.
        switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "MOBILE";
        }
    }
}
