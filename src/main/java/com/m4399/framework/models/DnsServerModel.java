/*
 * Holds the result of resolving one host name: its addresses, which DNS source produced them, the
 * resolve time, and any error. isValid treats a result as usable while it has no error and is
 * younger than ttlSeconds. That value comes from Config, or is 15 seconds for local DNS. stat and
 * internetPermissionStat send the outcome as analytics events.
 */
package com.m4399.framework.models;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.utils.ExceptionUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.UMengEventUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DnsServerModel {

    private String hostName;
    private DnsType dnsType = DnsType.LocalDns;
    private List<InetAddress> dnsAddresses = new ArrayList<>();
    private long resolveTime;
    private Throwable errorCause;
    private int errorCode;
    private boolean ipEmpty;
    /**
     * Read from Config when the object is built. setDnsType may later replace it.
     */
    private int ttlSeconds = (Integer) Config.getValue(SysConfigKey.HTTPDNS_TTL);

    public DnsServerModel(String hostName, JSONObject data) {
        this.hostName = hostName;
        resolveTime = System.currentTimeMillis();
        // A missing "ips" key marks the result empty. An "ips" array with no entries leaves it
        // non-empty but with no addresses.
        if(data.has("ips")) {
            JSONArray ips = JSONUtils.getJSONArray("ips", data);
            if(ips != null) {
                for (int index=0; index < ips.length(); ++index) {
                    String ip = JSONUtils.getString(index, ips);
                    addAddresses(ip);
                }
            }
        }else {
            ipEmpty = true;
        }
    }

    public DnsServerModel(String hostName, String netResult) {
        this.hostName = hostName;
        if (TextUtils.isEmpty(netResult)) {
            ipEmpty = true;
            return;
        }
        String[] paths = netResult.split(",");
        String strIP = netResult;
        if (paths.length > 0) {
            strIP = paths[0];
        }
        String[] array = strIP.split(";");
        // Input made only of semicolons, such as ";;", splits into zero pieces and reaches this
        // throw.
        if (array.length < 1) {
            throw new NullPointerException("net result strIP is empty !");
        }

        addAddresses(array);
        resolveTime = System.currentTimeMillis();
    }

    /**
     * An error result has no host name and a resolveTime of 0; error() is always true for it.
     */
    public DnsServerModel(Throwable error, int errorCode) {
        this.errorCause = error;
        this.errorCode = errorCode;
    }

    public DnsServerModel(String hostName, List<InetAddress> addresses) {
        this.hostName = hostName;
        // Keeps the caller's list itself, so later changes to that list show here.
        dnsAddresses = addresses;
        resolveTime = System.currentTimeMillis();
    }

    private void addAddresses(String ... addresses) {
        try {
            for (String address : addresses) {
                // The first address that cannot be resolved ends the loop. Addresses added before
                // it are kept, and later ones are skipped.
                dnsAddresses.add(InetAddress.getByName(address));
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public List<InetAddress> getDnsAddress() {
        return dnsAddresses;
    }

    public String toIpStr() {
        StringBuilder builder = new StringBuilder();
        if(dnsAddresses != null) {
            for (InetAddress address : dnsAddresses) {
                builder.append(address.getHostAddress()).append(" ");
            }
        }

        return builder.toString();
    }

    public String getHostName() {
        return hostName;
    }

    public boolean isValid() {
        if (error()) {
            return false;
        }
        // Age is measured in whole seconds. With a TTL of 15, a result 14,999 ms old counts as 14
        // and is valid, while one 15,000 ms old counts as 15 and is not.
        long seceonds = (System.currentTimeMillis() - resolveTime) / 1000;
        return seceonds < ttlSeconds;
    }

    public boolean error() {
        return errorCause != null || ipEmpty;
    }

    public boolean isEmpty() {
        return ipEmpty;
    }

    public void buildError(ArrayMap<String, String> params) {
    }

    public DnsType getDnsType() {
        return dnsType;
    }

    public void setDnsType(DnsType dnsType) {
        this.dnsType = dnsType;
        if (this.dnsType == DnsType.LocalDns) {
            // Only LocalDns overrides the TTL. Other types keep the Config value, unless an
            // earlier call set LocalDns.
            ttlSeconds = 15;
        }
    }

    public void stat() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("hostName", hostName);
        params.put("dns_type", dnsType.toString());
        // Without an error cause, the "empty" marker is sent whether or not ipEmpty is set.
        if(errorCause != null) {
            params.put("code", errorCode + "");
            params.put("error", ExceptionUtils.buildStackTrace(errorCause));
        }else {
            params.put("empty", "isIPEmpty");
        }

        UMengEventUtils.onEvent("dev_httpdns_request_error", params);
    }

    /**
     * 用于验证 是否在UMeng中在开启网络权限
     */
    public void internetPermissionStat() {
        // The validity result is always sent. The error details follow only when the result is
        // invalid.
        UMengEventUtils.onEvent("dev_error_common_count", "missInternetResult", "" + isValid());
        if(isValid()) {
            return;
        }
        UMengEventUtils.onEvent("dev_error_common_count", "missInternetMsg",
                "code:"+ errorCode + ", error:" + (errorCause != null ? errorCause.getMessage(): "") + ",isIPEmpty:" + ipEmpty);
    }
}
