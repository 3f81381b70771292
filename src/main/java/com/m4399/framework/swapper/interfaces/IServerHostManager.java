/*
 * Resolves, switches and resets API server hosts per apiType. It also offers a standby host and
 * queries for whether a type may switch or has already switched.
 */
package com.m4399.framework.swapper.interfaces;

/**
 * 接口服务器地址，由业务包提供。apiType：1、2 静态接口，3、4 动态接口，5 完整地址
 */
public interface IServerHostManager {

    String getApiServerHost(int apiType);

    /**
     * 备用地址
     */
    String getApiServerHostStandby(int apiType);

    String getStaticWapApiServerHost();

    /**
     * 把请求地址换到另一个域名，返回新地址
     */
    String changeApiHost(String url, int apiType);

    boolean isApiChanged(int apiType);

    boolean isCouldChangeApi(int apiType);

    boolean isDynamicApi(int apiType);

    /**
     * 按当前环境重新计算默认地址
     */
    void resetApiServerHost();
}
