/*
 * Read-only build and runtime switches the framework can query: debug and logging flags, version
 * and channel data, release mode, default environment and several feature toggles.
 */
package com.m4399.framework.swapper.interfaces;

/**
 * 启动配置，由业务包提供
 */
public interface IStartupConfig {

    boolean isDebug();

    String getVersionName();

    int getVersionCode();

    String getChannel();

    /**
     * 发布模式：1 正式，2 测试
     */
    int getReleaseMode();

    boolean isShowLaunchGuide();

    boolean isWriteLog();

    /**
     * 默认网络环境，如 online
     */
    String getDefaultEnv();

    boolean isLeakCanary();

    boolean isOpenUmeng();

    boolean isVerifyChannel();

    boolean isDingzhiChannel();

    String getPushKeysDescription();
}
