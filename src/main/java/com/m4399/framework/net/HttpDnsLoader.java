/*
 * Resolves a host name by querying one of two HTTP DNS endpoints with a plain GET, and wraps the
 * outcome in a DnsServerModel tagged with the resolver that produced it. loadTXDns sends the host
 * encrypted through CipherHelper and decrypts a text reply. loadALDns sends a signed query and
 * parses the reply as JSON. Both collect the body through readStream. Exceptions raised inside
 * their request code are caught, so the caller gets a model carrying a status code or the
 * exception instead of a thrown error.
 */
package com.m4399.framework.net;

import android.text.TextUtils;

import logging.core.Logger;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.models.DnsServerModel;
import com.m4399.framework.models.DnsType;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.JSONUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpDnsLoader {

    /**
     * Returns one of four models: the decrypted reply text on HTTP 200, an empty-address model
     * when decryption yields empty text, a status-code model for any other status, or an exception
     * model with status -1 on any failure.
     */
    public static DnsServerModel loadTXDns(String host) {
        int statusCode = -1;
        HttpURLConnection client = null;
        InputStream in = null;
        ByteArrayOutputStream bais = null;
        DnsServerModel dnsServer = null;
        try {
            // The host goes into the query encrypted, and the reply is decrypted below with the
            // same helper.
            String encryptHost = CipherHelper.encrypt(host);
            String url = "http://119.29.29.29/d?"
                    + "dn=" + encryptHost
                    + "&id=YOUR_DNSPOD_ID"
                    + "&ttl=1";

            client = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read timeouts share one config value, and the cast requires it to be
            // stored as an Integer.
            client.setConnectTimeout((Integer) Config.getValue(SysConfigKey.HTTPDNS_TIMEOUT));
            client.setReadTimeout((Integer) Config.getValue(SysConfigKey.HTTPDNS_TIMEOUT));
            client.setRequestMethod("GET");
            statusCode = client.getResponseCode();
            if (statusCode == 200) {
                in = client.getInputStream();
                bais = readStream(in);
                String decryptString = CipherHelper.decrypt(new String(bais.toByteArray() , "UTF-8"));
                if (!TextUtils.isEmpty(decryptString)) {
                    dnsServer = new DnsServerModel(host, decryptString);
                }else {
                    dnsServer = new DnsServerModel(host, "");
                }
            } else {
                // Non-200 answers carry no host, only the status code.
                dnsServer = new DnsServerModel(null, statusCode);
            }
        } catch (Exception e) {
            // -1 marks a failure that produced no HTTP status, the same value statusCode starts
            // with.
            dnsServer = new DnsServerModel(e, -1);
            Logger.exception(e, "loadTXDns error");
        } finally {
            if (client != null) {
                client.disconnect();
            }
            FileUtils.closeSilent(in);
            // Tagging runs in finally so that every model built here, success or failure, records
            // which resolver produced it.
            if (dnsServer != null) {
                dnsServer.setDnsType(DnsType.TXDns);
            }
        }
        return dnsServer;
    }

    public static DnsServerModel loadALDns(String host) {
        // Every name ending in .assets.example is resolved as main.assets.example. For example,
        // "img.assets.example" becomes "main.assets.example", and the returned model carries the
        // rewritten host.
        if (host.endsWith(".assets.example")) {
            host = "main.assets.example";
        }
        int statusCode = -1;
        DnsServerModel dnsServer = null;
        HttpURLConnection client = null;
        InputStream in = null;
        ByteArrayOutputStream bais = null;
        try {
            // The signature timestamp is the current Unix time in seconds plus 600, so the request
            // is stamped ten minutes ahead.
            long time = System.currentTimeMillis() / 1000 + 600;
            String SignKey = "YOUR_SECRET_KEY";
            // The signature is the MD5 of "host-key-time". The same host and time are also sent in
            // the query so the server can recompute it.
            String sign = host + "-" + SignKey + "-" + time;
            sign = CipherHelper.encodeByMD5(sign);
            String url = "http://203.107.1.33/YOUR_ACCOUNT_ID/sign_d?"
                    + "host=" + host
                    + "&t=" + time
                    + "&s=" + sign;
            client = (HttpURLConnection) new URL(url).openConnection();
            client.setConnectTimeout((Integer) Config.getValue(SysConfigKey.HTTPDNS_TIMEOUT));
            client.setReadTimeout((Integer) Config.getValue(SysConfigKey.HTTPDNS_TIMEOUT));
            client.setRequestMethod("GET");
            statusCode = client.getResponseCode();
            if (statusCode == 200) {
                in = client.getInputStream();
                bais = readStream(in);
                // A body that does not parse to a JSON object falls back to an empty-address
                // model, as in loadTXDns.
                JSONObject resultObj = JSONUtils.parseJSONObjectFromString(new String(bais.toByteArray() , "UTF-8"));
                if (resultObj != null) {
                    dnsServer = new DnsServerModel(host, resultObj);
                }else {
                    dnsServer = new DnsServerModel(host, "");
                }
            } else {
                dnsServer = new DnsServerModel(null, statusCode);
            }
        } catch (Exception e) {
            dnsServer = new DnsServerModel(e, -1);
            Logger.exception(e, "loadALDns error");
        } finally {
            if (client != null) {
                client.disconnect();
            }
            FileUtils.closeSilent(in);
            if (dnsServer != null) {
                dnsServer.setDnsType(DnsType.ALDns);
            }
        }
        return dnsServer;
    }

    /**
     * Reads the stream to its end in 1024-byte chunks into memory and closes the input before
     * returning. The callers still pass the same stream to closeSilent afterwards.
     */
    private static ByteArrayOutputStream readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        return outStream;
    }
}
