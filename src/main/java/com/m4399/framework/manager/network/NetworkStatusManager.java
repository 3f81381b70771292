/*
 * Exposes the device's network state through one shared NetworkStats object, refreshed from
 * ConnectivityManager whenever getCurrentNetwork runs. onNetworkChanged refreshes it and publishes
 * it on a PublishSubject that callers reach via asObservable. checkReachable tests real
 * connectivity by opening a TCP socket to a primary host and then to a fallback host, each with a
 * 1000 ms timeout. On the main thread it first relaxes StrictMode so the blocking connect is
 * permitted.
 */
package com.m4399.framework.manager.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;

import logging.core.Logger;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.manager.rx.RxPublishSubjectManager;

import java.net.Socket;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * 统一管理网络状态
 */
public class NetworkStatusManager {
    /**
     * One instance, updated in place, so anyone holding an earlier reference sees later updates.
     */
    private static NetworkStats currentStats;

    private static NetworkTestHost baiduHost = new NetworkTestHost("wwww.baidu.com", 80);
    private static NetworkTestHost fallbackHost = new NetworkTestHost("www.gameportal.example", 80);
    /**
     * Milliseconds per host, so a failing checkReachable can block for about two seconds.
     */
    private static int connectTimeout = 1000;

    /**
     * Subscribers receive only events emitted after they subscribe.
     */
    private static PublishSubject<NetworkStats> networkSubject = PublishSubject.create();

    private static void relaxStrictMode() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // permitAll lifts the main-thread network ban for the rest of the thread's life, and
            // the empty VmPolicy turns off VM checks.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
    }

    public static boolean checkIsWifi() {
        // Each call re-reads the active NetworkInfo before answering.
        return getCurrentNetwork().checkIsWifi();
    }

    public static boolean checkIsAvalible() {
        return getCurrentNetwork().networkAvalible();
    }

    private static NetworkInfo getActiveNetInfo() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            return cm.getActiveNetworkInfo();
        }
        return null;
    }

    public static Observable<NetworkStats> asObservable() {
        return networkSubject.asObservable();
    }

    public static void onNetworkChanged() {
        // Refreshes first so subscribers receive the current state.
        getCurrentNetwork();
        RxPublishSubjectManager.getInstance().sendPublishSubject("loginInvalid", currentStats, networkSubject);
        Logger.debug("onNetworkChanged: current net type=" + currentStats.getNetworkTypeName());
    }

    public static NetworkStats getCurrentNetwork() {
        NetworkInfo info = getActiveNetInfo();
        if (currentStats == null) {
            currentStats = new NetworkStats(info);
        } else {
            currentStats.setNetworkInfo(info);
        }
        return currentStats;
    }

    /**
     * Synchronized so concurrent probes run one at a time.
     */
    public static synchronized boolean checkReachable() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            relaxStrictMode();
        }
        // The fallback host is tried only when the first probe fails.
        boolean preBool = probeHost(baiduHost);
        if (!preBool) {
            preBool = probeHost(fallbackHost);
        }
        return preBool;
    }


    private static boolean probeHost(NetworkTestHost host) {
        boolean result = false;
        if (host != null) {
            Socket socket = null;
            try {
                socket = new Socket();
                // Any exception, such as a timeout, an unresolved host or a refused connection,
                // leaves result false.
                socket.connect(host.Address(), connectTimeout);
                result = true;
            } catch (Exception e) {
                // 连接失败，视为不可达
            } finally {
                // Closed in finally so the socket is released whether or not the connect
                // succeeded.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        Logger.debug("Error while closing socket.", e);
                    }
                }
            }
        }
        return result;
    }
}
