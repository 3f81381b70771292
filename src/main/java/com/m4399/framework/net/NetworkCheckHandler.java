/*
 * Decides whether the device can reach the internet by checking the platform network state first,
 * then making a real TCP connect to a fixed host. The socket probe blocks the calling thread.
 */
package com.m4399.framework.net;

import android.text.TextUtils;

import com.m4399.framework.manager.network.NetworkStatusManager;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网络状态检测助手类
 */
public class NetworkCheckHandler {

    /**
     * 检测网络环境
     * 先判断当前网络，如果当前网络可用，则判断是否能够上网
     */
    public static NetWorkKind checkNetwork(){
        if(!NetworkStatusManager.getCurrentNetwork().networkAvalible()){
            return NetWorkKind.UnAvalible;
        }

        // Reached only when the platform reports a usable network, so UnAvalible never comes from
        // the socket probe.
        return checkReachable("www.baidu.com");
    }

    /**
     * 判断是否有可用的网络
     */
    public static NetWorkKind checkReachable(String url){
        NetWorkKind connectStatus = NetWorkKind.NoNet;

        if(TextUtils.isEmpty(url)){
            throw new NullPointerException("host can't null");
        }

        Socket socket = null;

        try{
            socket = new Socket();
            // The host name is looked up when the InetSocketAddress is built, so that lookup is
            // not bounded by the 4000 ms connect timeout; any failure, including an unknown host,
            // leaves NoNet.
            socket.connect(new InetSocketAddress(url, 80), 4000);
            connectStatus = NetWorkKind.HasNet;
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if(socket!=null){
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return connectStatus;
    }
    /**
     * 无网络,有网络,不可用网络
     */
    public static enum NetWorkKind{
        UnAvalible,
        NoNet,
        HasNet
    }

}
