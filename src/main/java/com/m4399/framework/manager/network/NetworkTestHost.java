/*
 * Keeps an immutable host and port for reachability probes, and builds an InetSocketAddress from
 * them when asked.
 */
package com.m4399.framework.manager.network;

import java.net.InetSocketAddress;

/**
 * 用于检测网络是否可达的主机
 */
public class NetworkTestHost {

    private final String host;
    private final int port;

    public NetworkTestHost(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * 每次调用重新解析主机名
     */
    public InetSocketAddress Address() {
        return new InetSocketAddress(host, port);
    }
}
