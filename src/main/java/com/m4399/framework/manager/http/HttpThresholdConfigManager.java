/*
 * Supplies the millisecond threshold for request-duration warnings through a lazily created
 * singleton; getDefault always returns 3000.
 */
package com.m4399.framework.manager.http;

/**
 * 接口耗时告警的阈值
 */
public class HttpThresholdConfigManager {

    private static HttpThresholdConfigManager instance;

    public static synchronized HttpThresholdConfigManager getInstance() {
        if (instance == null) {
            instance = new HttpThresholdConfigManager();
        }
        return instance;
    }

    /**
     * 默认阈值（毫秒）
     */
    public int getDefault() {
        return 3000;
    }
}
