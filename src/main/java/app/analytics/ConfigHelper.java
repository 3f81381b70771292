/*
 * Combines two configuration builders and checks the result before Analytics.init uses it. merge
 * returns the newer builder unchanged when there is no older one. Otherwise it builds a fresh
 * builder where each field comes from the newer one unless that value is null or equals the batch
 * default, in which case the older value is kept. validate then rejects a missing context or an
 * empty key or value, and only logs when the phone-state permission is absent.
 */
package app.analytics;

import analytics.util.Logger;
import app.sdk.internal.data.config.BatchConfig;
import cn.m4399.analy.core.AppInfo;
import cn.m4399.analy.core.Analytics.Builder;
import cn.m4399.analy.core.KeyValuePair;
import cn.m4399.analy.core.ReportOptions;
import cn.m4399.analy.model.error.ModelException;

import android.Manifest;
import android.content.pm.PackageManager;

public class ConfigHelper {
    public static Builder merge(Builder older, Builder newer) {
        if (older == null) {
            return newer;
        }
        ReportOptions olderOptions = older.getOptions();
        ReportOptions newerOptions = newer.getOptions();
        KeyValuePair olderKeyValue = older.getKeyValue();
        KeyValuePair newerKeyValue = newer.getKeyValue();
        AppInfo olderAppInfo = older.getAppInfo();
        AppInfo newerAppInfo = newer.getAppInfo();

        // The context always comes from older, and so does the key of the pair; only the pair's
        // value can be replaced.
        return new Builder(older.getContext())
                .setAppInfo(new AppInfo()
                        .setVersionName(newerAppInfo.getVersionName() == null ?
                                olderAppInfo.getVersionName() : newerAppInfo.getVersionName())
                        .setPackageName(newerAppInfo.getPackageName() == null ?
                                olderAppInfo.getPackageName() : newerAppInfo.getPackageName()))
                .setOptions(new ReportOptions()
                        .setSessionTimeout(newerOptions.getSessionTimeout() == BatchConfig.DEFAULT_SESSION_TIMEOUT ?
                                olderOptions.getSessionTimeout() : newerOptions.getSessionTimeout())
                        .setMaxCacheSize(newerOptions.getMaxCacheSize() == BatchConfig.DEFAULT_MAX_CACHE_SIZE ?
                                olderOptions.getMaxCacheSize() : newerOptions.getMaxCacheSize())
                        .setUploadOnWifi(newerOptions.isUploadOnWifi())
                        .setDebugMode(newerOptions.isDebugMode()))
                .setKeyValue(new KeyValuePair()
                        .setKey(olderKeyValue.getKey())
                        .setValue(newerKeyValue.getValue() == null ?
                                olderKeyValue.getValue() : newerKeyValue.getValue()));
    }

    public static void validate(Builder config) {
        if (config.getContext() == null) {
            throw new ModelException("arg Context must not be null, please check...");
        }
        // Null and empty strings are both rejected, each check with its own ModelException.
        if (config.getKeyValue().getKey() == null || config.getKeyValue().getKey().isEmpty()) {
            throw new ModelException("Config of 'mediaId' must not be null or empty, please check...");
        }
        if (config.getKeyValue().getValue() == null || config.getKeyValue().getValue().isEmpty()) {
            throw new ModelException("Config of 'channelId' must not be null or empty, please check...");
        }

        // A missing READ_PHONE_STATE grant is not fatal; device identifiers may just be absent,
        // and DeviceInfo.refresh can read them later once granted.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(config.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Logger.errorObject("warning : permission 'READ_PHONE_STATE' do not grant, some basic property may missing ...");
        }

    }
}
