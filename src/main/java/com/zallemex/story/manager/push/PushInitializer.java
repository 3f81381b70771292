/*
 * Starts the two push SDKs: Getui through PushManager and JPush through JPushInterface. The first
 * call to initialize starts both regardless of state. Later calls start an SDK only when its
 * service class is not among the running service names.
 */
package com.zallemex.story.manager.push;

import cn.jpush.android.api.JPushInterface;

import com.igexin.sdk.PushManager;
import com.m4399.framework.BaseApplication;
import com.zallemex.story.common.util.SystemUtils;

import java.util.ArrayList;

public class PushInitializer {
    /**
     * Starts true, so the first initialize call skips the running-service checks. It is set to
     * false at the end of every call.
     */
    private static boolean initialized = true;
    public static void initialize() {
        ArrayList<String> serviceNames = SystemUtils.getRunningServiceNames(BaseApplication.getApplication());
        // The empty branch means skip: after the first call, Getui is left alone while
        // GTPushIntentService is already running.
        if (!initialized && serviceNames.contains(GTPushIntentService.class.getName())) {
        }else {
            initGetui();
        }
        if (!initialized&&serviceNames.contains(cn.jpush.android.service.PushService.class.getName().toString())){
        }else {
            initJpush();
        }
        initialized = false;
    }

    private static void initGetui() {
        PushManager.getInstance().initialize(BaseApplication.getApplication(), PushService.class);
        PushManager.getInstance().registerPushIntentService(BaseApplication.getApplication(), GTPushIntentService.class);
    }

    /**
     * 初始化极光
     */
    private static void initJpush() {
        // JPush debug mode is on only when the startup config's release mode equals 2.
        boolean debugMode = BaseApplication.getApplication().getStartupConfig().getReleaseMode() == 2;
        JPushInterface.init(BaseApplication.getApplication());
        JPushInterface.setDebugMode(debugMode);
    }
}
