/*
 * Analytics sink that forwards events and page or activity lifecycle calls to MobclickAgent only
 * when the startup config enables it. Apart from the label variant, the onEvent calls also log the
 * event under one tag and, when the release mode is 2 and the boolean preference
 * pref.toast.umeng.event (default false) is on, show it as a toast. The varargs variant builds a
 * map and hands off to the map variant. One shared instance is created on first getInstance
 * through a holder class.
 */
package com.zallemex.story.common.util;

import android.app.Activity;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.ConfigValueType;
import com.m4399.framework.utils.IStatEvent;
import com.umeng.analytics.MobclickAgent;
import com.zallemex.story.common.widget.Toaster;

import java.util.HashMap;
import java.util.Map;

import log.core.Logger;

/**
 * 友盟统计
 */
public class UmengStatEvent implements IStatEvent {

    /**
     * Private so the holder's instance is the only one.
     */
    private UmengStatEvent() {
    }

    public static UmengStatEvent getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public void onEvent(String eventId) {
        BaseApplication application = BaseApplication.getApplication();
        // Reporting depends on the startup config, but the logging below runs either way.
        if (application.getStartupConfig().isOpenUmeng()) {
            MobclickAgent.onEvent(BaseApplication.getApplication(), eventId);
        }

        Logger.tag("UMengEventUtils").log(eventId);

        if (application.getStartupConfig().getReleaseMode() == 2
                && (boolean) Config.getValue(ConfigValueType.Boolean, "pref.toast.umeng.event", false)) {
            Toaster.showToast(application, eventId);
        }
    }

    /**
     * A call with exactly one extra String binds here, not to the varargs overload, because Java
     * prefers the fixed-arity method.
     */
    @Override
    public void onEvent(String eventId, String s) {
        BaseApplication application = BaseApplication.getApplication();
        if (application.getStartupConfig().isOpenUmeng()) {
            MobclickAgent.onEvent(BaseApplication.getApplication(), eventId, s);
        }

        Logger.tag("UMengEventUtils").log(eventId);
        Logger.tag("UMengEventUtils").log(s);

        if (application.getStartupConfig().getReleaseMode() == 2
                && (boolean) Config.getValue(ConfigValueType.Boolean, "pref.toast.umeng.event", false)) {
            Toaster.showToast(application, eventId + "\n" + s);
        }
    }

    @Override
    public void onEvent(String eventId, String... value) {
        Map<String, String> map = null;
        // Values are read as key, value pairs: a, 1, b, 2 becomes {a=1, b=2}; an empty array or an
        // odd count such as a, 1, b gives a null map, which is still sent with the event.
        if (value != null && value.length != 0 && value.length % 2 == 0) {
            map = new HashMap<>();
            for (int i = 0; i < value.length / 2; i++) {
                map.put(value[i * 2], value[i * 2 + 1]);
            }
        }
        // map is declared as a Map, so this resolves to the map overload, not back to varargs.
        onEvent(eventId, map);
    }

    @Override
    public void onEvent(String eventId, Map<String, String> map) {
        BaseApplication application = BaseApplication.getApplication();
        if (application.getStartupConfig().isOpenUmeng()) {
            MobclickAgent.onEvent(BaseApplication.getApplication(), eventId, map);
        }

        Logger.tag("UMengEventUtils").log(eventId);
        Logger.tag("UMengEventUtils").log(String.valueOf(map));

        if (application.getStartupConfig().getReleaseMode() == 2
                && (boolean) Config.getValue(ConfigValueType.Boolean, "pref.toast.umeng.event", false)) {
            Toaster.showToast(application, eventId + "\n" + String.valueOf(map));
        }
    }

    @Override
    public void onEvent(String eventId, String eventLabel, Map<String, String> map) {
        if (BaseApplication.getApplication().getStartupConfig().isOpenUmeng()) {
            // A null map is replaced so the label can be added; a map passed in is changed in
            // place, with a non-empty label stored under the event id as key.
            if (map == null) {
                map = new HashMap<>();
            }
            if (!TextUtils.isEmpty(eventLabel)) {
                map.put(eventId, eventLabel);
            }

            MobclickAgent.onEvent(BaseApplication.getApplication(), eventId, map);
        }
    }

    @Override
    public void onEventLog(String s, Map<String, Object> map, boolean b) {
    }

    @Override
    public void onPageStart(String string) {
        // Empty page names are dropped before logging or reporting.
        if (TextUtils.isEmpty(string)) {
            return;
        }
        Logger.log("onPageStart:string===" + string);
        if (BaseApplication.getApplication().getStartupConfig().isOpenUmeng()) {
            MobclickAgent.onPageStart(string);
        }
    }

    @Override
    public void onPageEnd(String string) {
        if (TextUtils.isEmpty(string)) {
            return;
        }
        Logger.log("onPageEnd:string===" + string);
        if (BaseApplication.getApplication().getStartupConfig().isOpenUmeng()) {
            MobclickAgent.onPageEnd(string);
        }
    }

    @Override
    public void onResume(Activity activity) {
        // The activity is logged even when reporting is off.
        Logger.log("onResume:activity===" + activity);
        if (BaseApplication.getApplication().getStartupConfig().isOpenUmeng()) {
            MobclickAgent.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        Logger.log("onPause:activity===" + activity);
        if (BaseApplication.getApplication().getStartupConfig().isOpenUmeng()) {
            MobclickAgent.onPause(activity);
        }
    }

    /**
     * The holder is initialised on first access from getInstance, and the JVM runs that class
     * initialisation once even under concurrent calls.
     */
    private static class InstanceHolder {
        private static UmengStatEvent instance = new UmengStatEvent();

        public static UmengStatEvent getInstance() {
            return instance;
        }
    }

}
