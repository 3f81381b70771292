/*
 * Builds web page addresses for the common-problem page, its VIP variant and the VIP service
 * agreement. Each one appends a fixed path to a base address that getBaseUrl picks from the app's
 * release mode.
 */
package com.zallemex.story.mycenter.helper;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.zallemex.story.application.AppConfig;

/**
 * vip相关url生成
 */
public class VipUrls {

    public static String getProblemUrl() {
        return getBaseUrl() + "app/commonProblem.html?app=1";
    }

    public static String getVipProblemUrl() {
        return getBaseUrl() + "app/commonProblem.html?app=1&source=vip";
    }

    /**
     * vip服务协议
     */
    public static String getVipPolicyUrl() {
        return getBaseUrl() + "app/vipPolicy.html";
    }


    private static String getBaseUrl() {
        String baseUrl = "http://m.story.example/";
        // Release mode 1, and any mode other than 2, keeps the default production address. Only
        // mode 2 reads the configured network environment.
        switch (AppConfig.getInstance().getReleaseMode()) {
            case 1:
                baseUrl = "http://m.story.example/";
                break;
            case 2:
                // 按配置的网络环境选择地址
                String env = (String) Config.getValue(SysConfigKey.HTTP_ENVIRONMENT);
                // The constant is compared first, so a null env gives false and does not throw. A
                // null, "online" or unrecognized value all end on the production address.
                if ("test".equals(env)) {
                    baseUrl = "http://mobi.devhost.example/redirect/story/testm/";
                } else if ("ot".equals(env)) {
                    baseUrl = "http://mobi.devhost.example/redirect/story/otm/";
                } else if ("online".equals(env)) {
                    baseUrl = "http://m.story.example/";
                } else {
                    baseUrl = "http://m.story.example/";
                }
                break;
            default:
                break;
        }
        return baseUrl;
    }
}
