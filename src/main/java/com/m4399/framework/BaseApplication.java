/*
 * Base Application that tracks activities through lifecycle callbacks registered in onCreate: a
 * list of live activities, the last resumed activity, and a started-minus-stopped counter behind
 * isForeground. onCreate also publishes the instance for static access and captures the Resources
 * of the Application itself. Rx subjects for service launch and invalid-login events are created
 * on first request and shared by everyone who asks. A separately set current activity is kept
 * apart from the tracked one.
 */
package com.m4399.framework;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.m4399.framework.swapper.IApplicationSwapper;
import com.m4399.framework.utils.ActivityStateUtils;

import java.util.ArrayList;

import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * APP 基类
 */
public abstract class BaseApplication extends Application implements IApplicationSwapper {

    /***
     * 活动的activity
     */
    private Activity curActivity;
    /***
     * 缓存的Activity列表
     */
    private ArrayList<Activity> cacheActivities = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so changes made by callers affect the tracking.
     */
    public ArrayList<Activity> getCacheActivities() {
        return cacheActivities;
    }

    /***
     * 获取当前活动的Activity，已销毁时返回空
     */
    public Activity getCurActivity() {
        if (ActivityStateUtils.isDestroy(curActivity)) {
            return null;
        }
        return curActivity;
    }

    private Resources originalResources;

    /**
     * Goes up on each start and down on each stop: A started (1), B started (2), A stopped (1)
     * still counts as foreground.
     */
    private int foregroundCount = 0;

    /***
     * 注册生命周期状态监听
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //保存原始的资源
        originalResources = super.getResources();
        // Set only here, so getApplication returns null before onCreate runs.
        instance = this;

        //生命周期接口，仅仅只有在高版本系统中才有
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Below API 14 nothing is registered: the list stays empty, curActivity stays null and
            // isForeground stays false.
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    //缓存创建的活动
                    if (cacheActivities == null) {
                        cacheActivities = new ArrayList<>();
                    }
                    // The contains check keeps an activity from being listed twice.
                    if (activity != null && !cacheActivities.contains(activity)) {
                        cacheActivities.add(activity);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    foregroundCount++;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Not cleared on pause or stop, so it stays on the last resumed activity until
                    // that activity is destroyed.
                    curActivity = activity;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    foregroundCount--;
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    //销毁的时候情况缓存
                    if (curActivity == activity) {
                        // Cleared only when the destroyed activity is the one tracked, so a
                        // background activity being destroyed leaves it alone.
                        curActivity = null;
                    }
                    if (cacheActivities == null) {
                        cacheActivities = new ArrayList<>();
                    }
                    if (activity != null && cacheActivities.contains(activity)) {
                        cacheActivities.remove(activity);
                    }
                }
            });
        }
    }

    /**
     * 是否处于前台应用
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean isForeground() {
        return foregroundCount > 0;
    }

    public Resources getOriginalResources() {
        // Falls back to the current Resources when called before onCreate.
        return originalResources == null ? super.getResources() : originalResources;
    }

    private static BaseApplication instance;

    public static BaseApplication getApplication() {
        return instance;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 服务启动
    ///////////////////////////////////////////////////////////////////////////
    private BehaviorSubject<String> serviceLauncherSubject;

    public BehaviorSubject<String> getServiceLauncher() {
        if (serviceLauncherSubject == null) {
            // BehaviorSubject replays the latest value to each new subscriber.
            serviceLauncherSubject = BehaviorSubject.create();
        }
        return serviceLauncherSubject;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 登录校验无效观察者
    ///////////////////////////////////////////////////////////////////////////
    private PublishSubject<String> loginInvalidSubject;

    public PublishSubject<String> getLoginInvalidObserver() {
        if (loginInvalidSubject == null) {
            // PublishSubject delivers to a subscriber only the items emitted after it subscribed.
            loginInvalidSubject = PublishSubject.create();
        }
        return loginInvalidSubject;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 当前行为
    ///////////////////////////////////////////////////////////////////////////
    private Activity currentActivity;

    /**
     * Only this setter writes currentActivity; the lifecycle callbacks never touch it.
     */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Object excHostFunc(String function, Object... params) {
        // Returns null for every function name here.
        return null;
    }
}
