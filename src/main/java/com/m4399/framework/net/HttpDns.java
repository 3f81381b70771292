/*
 * Resolves host names for OkHttp in one of three modes, held in a shared field that can be cycled
 * or set: the system resolver, or the TXDns or ALDns lookups in HttpDnsLoader. Results are cached
 * per host name in a static map guarded by one reentrant lock. A cached entry is reused while it
 * reports itself valid, and any change of mode empties the cache. When the selected loader fails,
 * or the mode is LocalDns, lookup falls back to the system resolver and tags the result as
 * LocalDns.
 */
package com.m4399.framework.net;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import timber.log.Timber;

import com.m4399.framework.models.DnsServerModel;
import com.m4399.framework.models.DnsType;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Dns;

public class HttpDns implements Dns {

    private static HttpDns instance = null;
    private static final Dns systemDns = Dns.SYSTEM;
    private static ArrayMap<String, DnsServerModel> dnsCache = new ArrayMap<>();
    private static Lock cacheLock = new ReentrantLock();

    /**
     * Volatile so that getDnsType, which reads it without the lock, sees changes; loadDnsModel can
     * also switch it to TXDns.
     */
    private volatile DnsType dnsType = DnsType.LocalDns;

    public static HttpDns getInstance() {
        synchronized (HttpDns.class) {
            if (instance == null) {
                instance = new HttpDns();
            }
        }
        return instance;
    }

    private HttpDns() {}

    public DnsType getDnsType() {
        return dnsType;
    }

    public DnsServerModel getDnsServerModel(String hostname) {
        cacheLock.lock();
        try {
            return dnsCache.get(hostname);
        } finally {
            cacheLock.unlock();
        }
    }

    public void changeDns() {
        cacheLock.lock();
        try {
            // Cycles LocalDns to TXDns to ALDns and back to LocalDns; any other value is left as
            // it is, but the cache is still cleared.
            if (dnsType == DnsType.LocalDns)
                dnsType = DnsType.TXDns;
            else if (dnsType == DnsType.TXDns)
                dnsType = DnsType.ALDns;
            else if (dnsType == DnsType.ALDns)
                dnsType = DnsType.LocalDns;
            // clearCache takes the same lock again, which a reentrant lock allows.
            clearCache();
        } finally {
            cacheLock.unlock();
        }
    }

    public void changeDns(DnsType newDnsType) {
        cacheLock.lock();
        try {
            // Setting the mode that is already in use keeps the cache.
            if (newDnsType != dnsType) {
                dnsType = newDnsType;
                clearCache();
            }
        } finally {
            cacheLock.unlock();
        }
    }

    private void clearCache() {
        cacheLock.lock();
        try {
            dnsCache.clear();
        } finally {
            cacheLock.unlock();
        }
    }


    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        DnsServerModel model = resolveDnsModel(hostname);
        List<InetAddress> addresses = model.getDnsAddress();
        String ips = joinAddresses(addresses);
        Timber.d("dns_type=%s, dns ips=%s", model.getDnsType(), ips);

        return addresses;
    }

    private String joinAddresses(List<InetAddress> addresses) {
        StringBuilder ipsBuilder = new StringBuilder();
        if (addresses != null) {
            for (InetAddress address : addresses) {
                ipsBuilder
                        .append(address.getHostAddress())
                        .append(" ");
            }
        }
        return ipsBuilder.toString();
    }

    private DnsServerModel resolveDnsModel(String hostname) throws UnknownHostException {
        // The lock is held across the network load, so lookups for all hosts run one at a time and
        // a slow load delays the others.
        cacheLock.lock();
        try {
            DnsServerModel model = dnsCache.get(hostname);
            if (model != null) {
                if (model.isValid()) {
                    return model;
                }
                // An expired entry is dropped before reloading, so a failed reload leaves no entry
                // for that host.
                dnsCache.remove(hostname);
            }
            model = loadDnsModel(hostname);
            // Error results are returned but not cached, so the next lookup tries again.
            if (model != null && !model.error()) {
                dnsCache.put(hostname, model);
            }
            return model;
        } finally {
            cacheLock.unlock();
        }

    }

    private DnsServerModel loadDnsModel(final String hostname) throws UnknownHostException {
        DnsServerModel model = null;
        if (dnsType == DnsType.ALDns) {
            model = HttpDnsLoader.loadALDns(hostname);
        } else if (dnsType == DnsType.TXDns) {
            model =  HttpDnsLoader.loadTXDns(hostname);
        }

        // Also reached in LocalDns mode, where model is still null, so the system resolver
        // answers.
        if (model == null || model.error()) {
            try {
                model = new DnsServerModel(hostname, systemDns.lookup(hostname));
                if (dnsType != DnsType.LocalDns) {
                    // stat() runs only when the TXDns or ALDns mode ended in the system result.
                    model.stat();
                }
                model.setDnsType(DnsType.LocalDns);
            } catch (SecurityException se) {
                String permissionError = se.getMessage();
                // Only a SecurityException whose message mentions permission counts as a missing
                // internet permission; any other is rethrown.
                if (!TextUtils.isEmpty(permissionError) && permissionError.toLowerCase().contains("permission")) {
                    // 没有联网权限, 改用TXDns加载
                    model = HttpDnsLoader.loadTXDns(hostname);
                    if (model.isValid()) {
                        // Switches the mode without clearing the cache, so later lookups go to
                        // TXDns directly.
                        dnsType = DnsType.TXDns;
                    }
                    model.internetPermissionStat();
                } else {
                    throw se;
                }
            }
        }

        return model;
    }
}
