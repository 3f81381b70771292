/*
 * Resolves hosts only through OkHttp's system resolver, using one lazily created instance. A
 * SecurityException whose message mentions permission becomes an UnknownHostException, so OkHttp
 * treats it as a failed lookup; any other SecurityException is rethrown.
 */
package com.m4399.framework.net;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class HttpDnsCompat implements Dns {

    public static HttpDnsCompat getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final HttpDnsCompat INSTANCE = new HttpDnsCompat();
    }

    @Override public List<InetAddress> lookup(String host) throws UnknownHostException {
        try {
            return SYSTEM.lookup(host);
        } catch(SecurityException se) {
            String permissionError = se.getMessage();
            if (!TextUtils.isEmpty(permissionError) && permissionError.toLowerCase().contains("permission")) {
                throw new UnknownHostException(permissionError);
            }
            throw se;
        }
    }
}
