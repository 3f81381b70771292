/*
 * Supplies startup configuration to the framework through IStartupConfig. The values come from the
 * running application's package info and manifest meta-data. Getters that need that data call
 * loadMetaData first while metaDataLoaded is false, so the first such call fills every field at
 * once and later calls return cached values. A failed load leaves metaDataLoaded false, so the
 * next getter retries. Several flags are fixed constants that ignore meta-data, and the remaining
 * use time is read from the preference key that ConfigManager.setLimitedUseTime writes.
 */
package com.zallemex.story.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.m4399.framework.swapper.interfaces.IStartupConfig;
import com.m4399.framework.utils.MetaDataUtils;
import com.m4399.framework.utils.SharedPreferencesUtils;

public class AppConfig implements IStartupConfig {

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static AppConfig instance;
    private String versionName;
    private int versionCode;
    private boolean developMode;
    private boolean writeLog;
    private String umengAppKey = "";
    private String umengChannel = "";
    private boolean umengEnabled = true;
    private static boolean openUmeng = true;
    private String apiKind;

    private boolean metaDataLoaded = false;
    private String pushKeysDescription;

    /**
     * Creates the instance lazily under the class lock, so two concurrent first calls cannot build
     * two instances. Every call takes the lock, including calls after the instance exists.
     */
    public static AppConfig getInstance() {
        synchronized (AppConfig.class) {
            if (instance == null) {
                instance = new AppConfig();
            }
        }
        return instance;
    }

    /**
     * Reads version fields from PackageManager and the rest from manifest meta-data. A missing
     * package only prints a stack trace; versionCode stays 0 and versionName stays null, and the
     * meta-data reads still run. Any other exception stops the remaining reads, keeps whatever
     * fields were already set, and leaves the loaded flag false.
     */
    private void loadMetaData() {
        try {
            Context context = BunnyEarsStoryApplication.getInstance();
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                versionCode = pi.versionCode;
                versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            apiKind = (String) MetaDataUtils.getMetaDataByKeyName("API_KIND", MetaDataUtils.MetaDataType.STRING);
            developMode = (boolean) MetaDataUtils.getMetaDataByKeyName("DEVELOP_MODE", MetaDataUtils.MetaDataType.BOOLEAN);
            writeLog = (boolean) MetaDataUtils.getMetaDataByKeyName("IS_WRITE_LOG", MetaDataUtils.MetaDataType.BOOLEAN);
            openUmeng = (boolean) MetaDataUtils.getMetaDataByKeyName("IS_OPEN_UMENG", MetaDataUtils.MetaDataType.BOOLEAN);
            umengAppKey = (String) MetaDataUtils.getMetaDataByKeyName("UMENG_APPKEY", MetaDataUtils.MetaDataType.STRING);
            umengChannel = (String) MetaDataUtils.getMetaDataByKeyName("UMENG_CHANNEL", MetaDataUtils.MetaDataType.STRING);
            // Builds a labelled multi-line text from three push meta-data values, one per line,
            // ending in a blank line. Values are concatenated as returned, so a null lookup
            // appears as the text null.
            pushKeysDescription = "个推:pushKey\n";
            pushKeysDescription += "appid:" + MetaDataUtils.getMetaDataByKeyName("PUSH_APPID", MetaDataUtils.MetaDataType.STRING) + "\n";
            pushKeysDescription += "appSecret:" + MetaDataUtils.getMetaDataByKeyName("PUSH_APPSECRET", MetaDataUtils.MetaDataType.STRING) + "\n";
            pushKeysDescription += "appkey:" + MetaDataUtils.getMetaDataByKeyName("PUSH_APPKEY", MetaDataUtils.MetaDataType.STRING) + "\n\n";
            // Set only after every read above has succeeded, so a partial load is retried on the
            // next getter call.
            metaDataLoaded = true;
        } catch (Exception e) {
            metaDataLoaded = false;
            e.printStackTrace();
        }

    }

    /**
     * 是否是debug版本
     *
     * @return true：debug版本
     */
    @Override
    public boolean isDebug() {
        return false;
    }

    /**
     * 版本信息
     */
    @Override
    public String getVersionName() {
        // Every meta-data getter repeats this check, so whichever of them runs first triggers the
        // single load.
        if (!metaDataLoaded) {
            loadMetaData();
        }
        return versionName;
    }

    @Override
    public int getVersionCode() {
        if (!metaDataLoaded) {
            loadMetaData();
        }
        return versionCode;
    }

    /**
     * 渠道标识
     */
    @Override
    public String getChannel() {
        if (!metaDataLoaded) {
            loadMetaData();
        }
        return umengChannel;
    }

    /**
     * APP包信息
     */
    public String getAppPackage() {
        return "com.zallemex.story";
    }

    /**
     * 获取发布状态
     */

    @Override
    public int getReleaseMode() {
        // Maps the DEVELOP_MODE meta-data flag to a release mode: 2 when it is set and 1
        // otherwise.
        if (!metaDataLoaded) {
            loadMetaData();
        }
        if (developMode) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 二次软件引导页
     *
     * @return true:显示/false:不显示(默认)
     */
    @Override
    public boolean isShowLaunchGuide() {
        return false;
    }

    /**
     * 是否写log文件
     */
    @Override
    public boolean isWriteLog() {
        if (!metaDataLoaded) {
            loadMetaData();
        }
        return writeLog;
    }

    @Override
    public String getDefaultEnv() {
        if (!metaDataLoaded) {
            loadMetaData();
        }
        // Returns an empty string instead of null when API_KIND is absent or loading failed.
        return apiKind == null ? "" : apiKind;
    }

    public String getUmengAppKey() {
        if (!metaDataLoaded) {
            loadMetaData();
        }
        return umengAppKey;
    }

    /**
     * 是否启用了leakCanary
     */
    @Override
    public boolean isLeakCanary() {
        return false;
    }

    /**
     * 是否开启umeng
     */
    @Override
    public boolean isOpenUmeng() {
        if (!metaDataLoaded) {
            loadMetaData();
        }
        return openUmeng;
    }

    /**
     * 验证渠道号
     */
    @Override
    public boolean isVerifyChannel() {
        return false;
    }

    /**
     * 显示定制渠道的对应包
     */
    @Override
    public boolean isDingzhiChannel() {
        return false;
    }

    /**
     * 获取推送key的描述
     */
    @Override
    public String getPushKeysDescription() {
        if (!metaDataLoaded) {
            loadMetaData();
        }
        return pushKeysDescription;

    }



    /**
     * The use time left before the limit dialog shows, in ms: the limit saved by
     * ConfigManager.setLimitedUseTime, or Long.MAX_VALUE when no limit is set.
     */
    public long getRemainingUseTime() {
        return SharedPreferencesUtils.getLong("pref.limited.use.time", Long.MAX_VALUE);
    }
}
