/*
 * Keeps one shared table from URL strings to Fragment classes and opens the mapped Fragment
 * through the calling BaseActivity. map wraps each class in a RouterOptions entry. open checks its
 * inputs, drops quick repeats, looks the URL up and passes the class and extras to startFragment.
 * The instance and its last-open fields are shared by every sharedRouter caller, and map must run
 * for a URL before open, or open throws RouteNotFoundException.
 */
package com.m4399.support.router;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;

import com.m4399.support.controllers.BaseActivity;

import java.util.Map;

/**
 * Fragment 路由
 */

public class FragmentRouter {
    /**
     * Created once when the class loads, so every sharedRouter call returns this router with the
     * same routes and throttle state.
     */
    private final static FragmentRouter instance = new FragmentRouter();

    public static FragmentRouter sharedRouter() {
        return instance;
    }

    /**
     * 路由映射(外部跳转Url, 路由选项)
     */
    private final Map<String, RouterOptions> routes = new ArrayMap<>();

    private static class RouterParams {
        public RouterOptions routerOptions;
        public Map<String, String> openParams;
    }

    /** 上次打开的时间 */
    protected long lastOpenTime = 0L;
    /** 上次打开的地址 */
    protected String lastOpenUrl = "";
    /** 上次打开时传入的参数 */
    protected Bundle lastExtra = null;

    /**
     * 建立Fragment的Class和外部跳转名称之间的映射
     *
     * @param openUrl         外部跳转Url
     * @param openFragmentClass     Fragment的类型
     */
    public void map(String openUrl, Class<? extends Fragment> openFragmentClass) {
        this.map(openUrl, openFragmentClass, null);
    }

    /**
     * 建立Fragment的Class和外部跳转名称之间的映射
     *
     * @param openUrl         外部跳转Url
     * @param openFragmentClass     Fragment的类型
     * @param routerOptions    路由选项参数
     */
    public void map(String openUrl, Class<? extends Fragment> openFragmentClass, RouterOptions routerOptions) {
        // A null argument gets a fresh RouterOptions; either way its open class is overwritten,
        // and mapping the same URL again replaces the earlier entry.
        if (routerOptions == null) {
            routerOptions = new RouterOptions();
        }
        routerOptions.setOpenClass(openFragmentClass);
        routes.put(openUrl, routerOptions);
    }

    /**
     * 打开指定外部名称的Fragment，1秒内重复打开同一地址会被忽略
     *
     * @param openUrl       外部跳转名称
     * @param context       当前所在的Activity
     * @param extras        传入参数
     */
    public void open(String openUrl, Context context, Bundle extras) {
        // A null context fails first, even when the URL is empty.
        if (context == null) {
            throw new ContextNotProvidedException("You need to supply a context for Router " + toString());
        }

        // A null or empty URL returns quietly and leaves the throttle state untouched.
        if (openUrl == null || "".equals(openUrl)) {
            return;
        }

        // Same URL within 1000 ms of elapsedRealtime is dropped: opened at 5000 ms, a repeat at
        // 5800 is ignored, one at 6000 goes through; a different URL always passes.
        if (SystemClock.elapsedRealtime() - lastOpenTime < 1000 && lastOpenUrl.equals(openUrl)) {
            return;
        }

        // Recorded before the lookup, so an unmapped URL that throws still blocks its own retry
        // for one second.
        lastOpenTime = SystemClock.elapsedRealtime();
        lastOpenUrl = openUrl;
        lastExtra = extras;

        RouterOptions routerOptions = routes.get(openUrl);

        if (routerOptions == null) {
            throw new RouteNotFoundException("No route found for url " + openUrl);
        }

        Class openClass = routerOptions.getOpenClass();

        // Any context other than a BaseActivity returns without opening anything, though the
        // throttle state is already updated.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startFragment(openClass, extras);
        }
    }

    /**
     * 检查给定的openUrl是否在映射中
     *
     * @param openUrl 外部名称
     * @return 若存在则为true
     */
    public boolean containsUrl(String openUrl) {
        return routes.containsKey(openUrl);
    }

    /**
     * 路由参数选项
     */
    public static class RouterOptions {
        Class<? extends Fragment> openClass;
        Map<String, String> defaultParams;

        public RouterOptions() {

        }

        public RouterOptions(Class<? extends Fragment> openClass) {
            this.setOpenClass(openClass);
        }

        public RouterOptions(Map<String, String> defaultParams) {
            this.setDefaultParams(defaultParams);
        }

        public RouterOptions(Map<String, String> defaultParams, Class<? extends Fragment> openClass) {
            this.setDefaultParams(defaultParams);
            this.setOpenClass(openClass);
        }

        public void setOpenClass(Class<? extends Fragment> openClass) {
            this.openClass = openClass;
        }

        public Class<? extends Fragment> getOpenClass() {
            return openClass;
        }

        public void setDefaultParams(Map<String, String> defaultParams) {
            this.defaultParams = defaultParams;
        }

        public Map<String, String> getDefaultParams() {
            return defaultParams;
        }
    }

    /**
     * 当没有为Router提供context上下文时抛出的异常
     */
    public static class ContextNotProvidedException extends RuntimeException {
        /**
         * 构造异常，并自定义消息信息
         *
         * @param message 异常的信息
         */
        public ContextNotProvidedException(String message) {
            super(message);
        }
    }

    /**
     * 路由跳转异常，给定的地址未在路由表中找到
     */
    public static class RouteNotFoundException extends RuntimeException {
        /**
         * 构建 RouteNotFoundException 方法
         *
         * @param message 异常的信息
         */
        public RouteNotFoundException(String message) {
            super(message);
        }
    }
}
