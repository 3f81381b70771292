/*
 * Keeps a list of APK names whose installs are pending, gated by a persisted enable flag and by
 * whether this app's accessibility service is switched on in system settings. One lazily created
 * instance holds the flag and the list. onInstallBefore adds a name when both gates pass, and
 * onInstallFinish removes it. isAutoInstSwitchOn reads the service name from the manifest
 * meta-data key "INSTALL_SERVICE" and looks for "package/service" among the enabled accessibility
 * services. The list is a plain ArrayList with no synchronization.
 */
package com.m4399.framework.manager.intall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.helpers.ApkInstallHelper;

import java.util.ArrayList;
import java.util.List;

public class AutoInstallManager {
    /**
     * Loaded from config in the constructor and written back by setAutoInstallEnable, so the value
     * survives a new process.
     */
    private boolean autoInstallEnabled = false;

    /**
     * Volatile so the double-checked locking in getInstanceState never hands out a partly
     * constructed instance.
     */
    private static volatile AutoInstallManager instance;
    /**
     * getInstallLists returns this live list, so callers see later changes and can modify it
     * directly.
     */
    private List<String> installLists = new ArrayList<>();

    private AutoInstallManager() {
        // The unboxing cast throws if the stored value is null or not a Boolean.
        this.autoInstallEnabled = (boolean)Config.getValue(SysConfigKey.IS_CAN_AUTO_INSTALL); //获取默认开关
    }

    public void setAutoInstallEnable(boolean enable) {
        autoInstallEnabled = enable;
        Config.setValue(SysConfigKey.IS_CAN_AUTO_INSTALL, autoInstallEnabled);
    }

    public static AutoInstallManager getInstance() {
        if (instance == null) {
            synchronized (AutoInstallManager.class) {
                if (instance == null) {
                    instance = new AutoInstallManager();
                }
            }
        }
        return instance;
    }

    /**
     * 应用即将安装时调用
     */
    public void onInstallBefore(Context context, String fileName) {
        // Both the app's own flag and the system accessibility switch must be on before anything
        // is recorded.
        if (!autoInstallEnabled) {
            return;
        }

        if (!isAutoInstSwitchOn()) {
            return;
        }

        // Null or empty names are skipped, so the list holds only real names.
        String appName = ApkInstallHelper.getApkName(context, fileName);
        if (!TextUtils.isEmpty(appName)) {
            installLists.add(appName);
        }
    }
    
    /**
     * 应用安装完成后调用
     */
    public void onInstallFinish(String pkg) {
        // remove(Object) drops only the first match, so a name added twice needs two finish calls.
        if (installLists.contains(pkg)) {
            installLists.remove(pkg);
        }
    }

    public List<String> getInstallLists() {
        return installLists;
    }

    /**
     * 清空所有应用信息
     */
    public void clearAll() {
        installLists.clear();
    }

    /**
     * 判断自动安装开关是否开启
     */
    public static boolean isAutoInstSwitchOn() {
        try {
            ApplicationInfo applicationInfo = BaseApplication.getApplication().getPackageManager()
                    .getApplicationInfo(BaseApplication.getApplication().getPackageName(), PackageManager.GET_META_DATA);
            String pkgName = BaseApplication.getApplication().getPackageName();
            // If the key is absent, serviceName is null and the built string becomes "pkg/null",
            // which will not match any enabled service.
            Object serviceName = applicationInfo.metaData.get("INSTALL_SERVICE");
            String prefString = pkgName + "/" + serviceName;

            // Throws SettingNotFoundException when the setting is missing; that is caught below
            // and yields false.
            int ok = Settings.Secure.getInt(BaseApplication.getApplication().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);

            String settingValue = Settings.Secure.getString(BaseApplication.getApplication().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // The enabled-services setting is a colon-separated list of "package/service" entries.
            TextUtils.SimpleStringSplitter stringSplitter = new TextUtils.SimpleStringSplitter(':');
            //don't permission
            if (ok == 0) {
                return false;
            }

            //system enable
            if (ok == 1) {
                String value = Settings.Secure.getString(BaseApplication.getApplication().getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (null != value) {
                    stringSplitter.setString(value);
                    while (stringSplitter.hasNext()) {
                        String str = stringSplitter.next();
                        // Compared case-insensitively against each entry.
                        if (str.equalsIgnoreCase(prefString)) {
                            return true;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

}
