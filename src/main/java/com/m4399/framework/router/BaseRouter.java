/*
 * Maps route strings either to Activity classes or to RouterCallback actions, and opens them. A
 * callback mapping wins: the Bundle is copied into a map and the callback runs instead of any
 * activity. Otherwise an Intent is built with the options as extras plus the given flags. From a
 * non-activity context it starts as a new task. From an activity it starts for a result when
 * requestCode is non-negative, and the overridable transition hook then runs.
 */
package com.m4399.framework.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 地址到 Activity 或 RouterCallback 的路由。所有 open 都经由
 * open(String, Bundle, Context, boolean, int, int...)，子类可在此加条件（如登录）。
 */
public class BaseRouter extends Router {

    /**
     * Both maps are unsynchronized HashMaps; mapping the same url again replaces the earlier
     * target.
     */
    private final Map<String, Class<? extends Activity>> activities = new HashMap<>();
    private final Map<String, RouterCallback> callbacks = new HashMap<>();

    public void map(String url, Class<? extends Activity> activityClass) {
        activities.put(url, activityClass);
    }

    public void map(String url, RouterCallback callback) {
        callbacks.put(url, callback);
    }

    public boolean containsUrl(String url) {
        // True if the url is in either table. A url can be in both, and then open uses the
        // callback.
        return activities.containsKey(url) || callbacks.containsKey(url);
    }

    public void open(String url, Context context) {
        // The convenience overloads pass anim as true and requestCode as -1 unless a code is
        // given, so they start activities without asking for a result.
        open(url, null, context, true, -1);
    }

    public void open(String url, Bundle options, Context context) {
        open(url, options, context, true, -1);
    }

    /**
     * requestCode 不小于0且 context 是 Activity 时以 startActivityForResult 打开
     */
    public void open(String url, Bundle options, Context context, int requestCode) {
        open(url, options, context, true, requestCode);
    }

    /**
     * Overload resolution matters here: open(url, options, context, 5) picks the fixed-arity
     * requestCode overload, not this varargs one. Passing a single flag therefore needs the full
     * overload.
     */
    public void open(String url, Bundle options, Context context, int... flags) {
        open(url, options, context, true, -1, flags);
    }

    /**
     * @param anim        打开 Activity 后是否调用 overridePendingTransition
     * @param requestCode 不小于0时以 startActivityForResult 打开
     * @param flags       加到 Intent 上的 flag
     */
    public void open(String url, Bundle options, Context context, boolean anim, int requestCode, int... flags) {
        RouterCallback callback = callbacks.get(url);
        if (callback != null) {
            Map<String, Object> params = new HashMap<>();
            if (options != null) {
                // Each Bundle entry is copied by key; with null options the callback gets an empty
                // map.
                for (String key : options.keySet()) {
                    params.put(key, options.get(key));
                }
            }
            callback.run(params);
            return;
        }
        Class<? extends Activity> activityClass = activities.get(url);
        // An unknown url or a null context is only logged as a warning; nothing is thrown.
        if (activityClass == null || context == null) {
            Log.w("BaseRouter", "no route for " + url);
            return;
        }
        Intent intent = new Intent(context, activityClass);
        if (options != null) {
            intent.putExtras(options);
        }
        // Flags are added to the intent one by one, so passing none leaves the intent's flags
        // unchanged.
        if (flags != null) {
            for (int flag : flags) {
                intent.addFlags(flag);
            }
        }
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. This path
        // ignores requestCode and anim.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        Activity activity = (Activity) context;
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        if (anim) {
            // The transition hook runs only after starting from an activity with anim set to true.
            overridePendingTransition(activity, options);
        }
    }

    /**
     * 打开 Activity 后的过渡动画，默认使用系统动画
     */
    protected void overridePendingTransition(Activity activity, Bundle options) {
    }
}
