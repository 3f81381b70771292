/*
 * Each getter hands the framework one app-specific provider: user agent, server hosts, startup
 * settings, statistics and the external directory name. The framework calls these without
 * depending on the business package directly.
 */
package com.m4399.framework.swapper;

import com.m4399.framework.swapper.interfaces.IHttpUserAgent;
import com.m4399.framework.swapper.interfaces.IServerHostManager;
import com.m4399.framework.swapper.interfaces.IStartupConfig;
import com.m4399.framework.utils.IStatEvent;

/**
 * 业务包提供给框架的实现。BaseApplication 实现本接口，由业务包的 Application 子类给出各方法。
 */
public interface IApplicationSwapper {

    IHttpUserAgent getHttpAgent();

    IServerHostManager getServerHostManager();

    IStartupConfig getStartupConfig();

    /**
     * 统计事件，可为null（不统计）
     */
    IStatEvent getStatEvent();

    /**
     * 应用在外部存储上的目录名
     */
    String getRootPath();
}
