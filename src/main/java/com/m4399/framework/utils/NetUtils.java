/*
 * Resolves the host of a URL to an IP address string. Any parse or lookup failure, and a URL
 * without a host, gives "".
 */
package com.m4399.framework.utils;

import android.net.Uri;

import java.net.InetAddress;

/**
 * 网络工具
 */
public class NetUtils {

    /**
     * 地址中主机解析出的IP，解析失败时返回""；会做DNS查询，不可在主线程调用
     */
    public static String getInetAddressByUrl(String url) {
        try {
            String host = Uri.parse(url).getHost();
            if (host == null || host.isEmpty()) {
                return "";
            }
            // getByName yields a single address even when the host has several.
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
