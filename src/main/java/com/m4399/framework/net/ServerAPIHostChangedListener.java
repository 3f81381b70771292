/*
 * Single-method callback that receives a new API host string.
 */
package com.m4399.framework.net;

public interface ServerAPIHostChangedListener {

    void notifyAPIHostChanged(String newApiHost);
}
