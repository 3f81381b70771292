/*
 * Finds the most recently used app from UsageStatsManager, which returns data only after the user
 * grants usage access.
 */
package com.m4399.framework.utils;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.List;

/**
 * 使用情况统计（需要用户授予“使用情况访问权限”）
 */
public class UsageStatsUtils {

    /**
     * 最近一分钟内最后使用的应用包名，无权限或无记录时返回""
     */
    public static String getRunningPackageName(Context context) {
        // The service may be unavailable, in which case the result is "".
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        // The window runs from one minute ago until now. Without usage access, the list comes back
        // empty or null and the result is "".
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 60 * 1000, now);
        UsageStats latest = null;
        if (stats != null) {
            for (UsageStats s : stats) {
                // The entry with the latest last-used time wins; with equal times, the first one
                // seen is kept.
                if (latest == null || s.getLastTimeUsed() > latest.getLastTimeUsed()) {
                    latest = s;
                }
            }
        }
        return latest == null ? "" : latest.getPackageName();
    }
}
