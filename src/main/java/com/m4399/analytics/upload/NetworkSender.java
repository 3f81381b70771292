/*
 * Sends analytics payloads and configuration requests as HTTP POSTs, making up to two attempts per
 * call. sendData and fetchConfig build a URL from ReportConfig values, call post, and report the
 * outcome to an optional SendListener, while post signals onStart and onRequestSent on each
 * attempt. post adds device, signature and page headers, routes through a fixed proxy on WAP
 * networks and can gzip the body. fetchConfig stores the versionless config URL after a success,
 * and buildConfigUrl reads it back to pick the version it asks for.
 */
package com.m4399.analytics.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.m4399.report.ReportConfig;
import com.m4399.report.TraceUrls;
import com.m4399.analytics.callback.SendListener;
import com.m4399.b.upload.DeviceInfo;
import com.m4399.b.upload.PolicyManager;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

public class NetworkSender {

    /**
     * use proxy server if wap network
     */
    private String host = "10.0.0.172";
    /**
     * The proxy at host and port is used only when isWapNetwork reports true.
     */
    private int port = 80;

    private SendListener listener;
    private ActionListener actionListener;
    private Context context;


    public NetworkSender(Context context) {
        this.context = context;
    }

    /**
     * Hashes the string, the value of DeviceInfo.getSignatureMd5 and the timestamp, joined in that
     * order. post sends the same timestamp in the mts header.
     */
    private String buildSign(String str, long timestamp) {
        return CrashUtils.md5(str + DeviceInfo.getSignatureMd5(context) + timestamp);
    }

    /**
     * Needs ACCESS_NETWORK_STATE, since 0 is PackageManager's granted code. The active network
     * must not be Wi-Fi, and its extra info must be exactly cmwap, 3gwap or uniwap. No network,
     * null extra info or any exception gives false.
     */
    private boolean isWapNetwork() {
        if (context.getPackageManager().checkPermission(
                "android.permission.ACCESS_NETWORK_STATE", context.getPackageName()) != 0) {
            return false;
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.getType() != ConnectivityManager.TYPE_WIFI) {
                String info = ni.getExtraInfo();
                if (info != null) {
                    if (info.equals("cmwap") || info.equals("3gwap") || info.equals("uniwap")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * close() writes the gzip trailer before the buffer is read. Reading the buffer earlier would
     * give an incomplete stream.
     */
    private byte[] gzipCompress(byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(baos);
            gzip.write(data);
            gzip.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * A non-null ReportConfig.osVersion replaces the whole agent string. Otherwise, sample parts
     * app, 1.2, M, 10, D, N and 12 join as app/1.2(android;M;10;D;N;12); each middle part carries
     * its own trailing semicolon.
     */
    private String buildUserAgent() {
        if (ReportConfig.osVersion != null) {
            return ReportConfig.osVersion;
        }

        String appName = getAppUserAgent();
        String appVer = DeviceInfo.getAppVersionName(context);
        String model = DeviceInfo.getModel() + ";";
        String osVer = Build.VERSION.RELEASE + ";";
        String density = DeviceInfo.getDisplayPixels(context) + ";";
        String changnel = DeviceInfo.getNetworkType(context) + ";";
        String mVersion = DeviceInfo.getAppVersionCode(context);

        Logger.debug(getAppUserAgent());
        return appName + "/" + appVer + "(android;" + model + osVer
                + density + changnel + mVersion + ")";
    }

    private String getAppUserAgent() {
        return ReportConfig.productName == null ? DeviceInfo.getAppPackage(context) :
                ReportConfig.productName;
    }

    /**
     * Uses the first base URL when upload is allowed and the second otherwise. It then appends the
     * device id, the fixed 1.0, the session id and the custom key, separated by slashes.
     */
    private String buildSendUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(ReportConfig.isUploadAllowed() ? TraceUrls.TRACE_URLS[0] : TraceUrls.TRACE_URLS[1]);
        sb.append(ReportConfig.getDeviceId(context));
        sb.append("/");
        sb.append("1.0");
        sb.append("/");
        sb.append(ReportConfig.getSessionId(context));
        sb.append("/");
        sb.append(ReportConfig.getCustomKey(context));
        return sb.toString();
    }

    /**
     * Index 0 is the full request URL. Index 1 is the same URL up to ?version=, which fetchConfig
     * stores after a success. The held policy version is requested only if the stored prefix
     * equals this one ignoring case. On a first fetch, or after the device, session or key changes
     * the prefix, 0 is sent.
     */
    private String[] buildConfigUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(ReportConfig.isUploadAllowed() ? TraceUrls.TRACE_URLS[0] : TraceUrls.TRACE_URLS[1]);
        sb.append(ReportConfig.getDeviceId(context));
        sb.append("/");
        sb.append("1.0");
        sb.append("/");
        sb.append(ReportConfig.getSessionId(context));
        sb.append("/");
        sb.append(ReportConfig.getCustomKey(context));
        sb.append(".config");
        sb.append("?version=");
        final String url = sb.toString();

        String lastOnlineConfigUrl = ConfigPrefs.getSendConfig(context).getString("online_config_url", "");
        if (url.equalsIgnoreCase(lastOnlineConfigUrl)) {
            sb.append(PolicyManager.getInstance(context).getPolicy().version);
        } else {
            sb.append("0");
        }

        return new String[]{sb.toString(), url};
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void setListener(SendListener listener) {
        this.listener = listener;
    }

    /**
     * Posts a single zero byte to the config URL. Only an IOException causes the second attempt. A
     * non-200 answer returns null without throwing, so it ends the loop at once and counts as a
     * failure.
     */
    public byte[] fetchConfig() {
        byte[] result = null;
        String[] urls = buildConfigUrl();
        for (int i = 0; i < 2; i++) {
            try {
                result = post(new byte[]{0x0}, urls[0]);
                break;
            } catch (IOException e) {
                e.printStackTrace();
                Logger.debug("retry to send data");
            }
        }

        if (result != null) {
            if (listener != null) {
                listener.onSuccess();
            }

            ConfigPrefs.getSendConfig(context).edit().putString("online_config_url", urls[1]).apply();
        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }

        return result;
    }

    /**
     * The URL is rebuilt on each attempt. As in fetchConfig, only an IOException leads to a retry,
     * and the listener hears onSuccess or onFailure once per call.
     */
    public byte[] sendData(byte[] data) {
        byte[] result = null;
        for (int i = 0; i < 2; i++) {
            try {
                result = post(data, buildSendUrl());
                break;
            } catch (IOException e) {
                e.printStackTrace();
                Logger.debug("retry to send data");
            }
        }

        if (result != null && listener != null) {
            listener.onSuccess();
        } else if (listener != null) {
            listener.onFailure();
        }

        return result;
    }

    /**
     * Posts the data to the given URL; returns the response body, or null if the status is not 200.
     */
    public byte[] post(byte[] data, String url) throws IOException
    {
        HttpURLConnection conn = null;

        try
        {
            if (listener != null) {
                listener.onStart();
            }

            if (isWapNetwork())
            {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
                conn = (HttpURLConnection) new URL(url).openConnection(proxy);
            } else
            {
                conn = (HttpURLConnection) new URL(url).openConnection();
            }

            // One clock reading feeds both msign and mts, so the two headers agree.
            long time = System.currentTimeMillis();
            conn.setRequestProperty("User-Agent", buildUserAgent());
            // The signature covers the body decoded with the platform default charset, before the
            // optional gzip step below, so it matches the uncompressed payload.
            conn.setRequestProperty("msign", buildSign(new String(data), time));
            conn.setRequestProperty("mts", "" + time);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            String initiator = ReportConfig.referrer;
            // A non-empty ReportConfig.referrer is sent as mdeviceId; otherwise the raw MAC
            // address from DeviceInfo is sent.
            conn.setRequestProperty("mdeviceId", TextUtils.isEmpty(initiator) ?
                    DeviceInfo.getMacAddressRaw(context) : initiator);

            conn.setRequestProperty("a-id", URLEncoder.encode(DeviceInfo.getIdProvider().getAId(context), "UTF-8"));
            conn.setRequestProperty("e-id", URLEncoder.encode(DeviceInfo.getIdProvider().getEId(context), "UTF-8"));
            conn.setRequestProperty("s-id", URLEncoder.encode(DeviceInfo.getIdProvider().getSId(context), "UTF-8"));
            conn.setRequestProperty("m-id", URLEncoder.encode(DeviceInfo.getIdProvider().getMId(context), "UTF-8"));
            // This header is sent exactly when the URL builders pick the second base URL, since
            // both use the same isUploadAllowed test.
            if (!ReportConfig.isUploadAllowed()) {
                conn.setRequestProperty("current-env", "trace/offline");
            }

            conn.setRequestProperty("pauth", ReportConfig.pageName != null ? ReportConfig.pageName : "");
            conn.setRequestProperty("mauth", ReportConfig.pageUrl != null ? ReportConfig.pageUrl : "");

            conn.setConnectTimeout(10 * 1000);  // 10 seconds
            conn.setReadTimeout(20 * 1000);     // 20 seconds

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // A chunk length of 0 lets HttpURLConnection pick its default chunk size, and the body
            // streams without a Content-Length header.
            conn.setChunkedStreamingMode(0);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive", "false");
            }

            // Only the stored value 1 turns on gzip. A missing key reads as 0, and any other value
            // sends the body as is.
            int requestMode = ConfigPrefs.getGeneralConfig(context).getInt("gzip", 0);
            if (requestMode == 1)
            {
                conn.setRequestProperty("Content-Encoding", "gzip");

                // 发送gzip数据
                data = gzipCompress(data);
            }

            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.flush();
            os.close();

            if (listener != null) {
                listener.onRequestSent();
            }

            int code = conn.getResponseCode();

            // 返回信息中是否包含特殊命令
            String xaction = conn.getHeaderField("x-action");
            // Any non-empty x-action header triggers onAction. It is checked before the status
            // code, so it fires even when the code is not 200.
            if (!TextUtils.isEmpty(xaction) && actionListener != null) {
                actionListener.onAction();
            }

            if (code != HttpURLConnection.HTTP_OK) {
                Logger.debug("response code: " + code);
                return null;
            } else {
                Logger.info("response code: " + code);
            }

            Logger.verbose("request to " + url);

            InputStream is = conn.getInputStream();
            byte[] response = null;
            try {
                if (!TextUtils.isEmpty(conn.getContentEncoding())
                        && conn.getContentEncoding().equalsIgnoreCase("gzip")) {
                    response = CrashUtils.gunzip(is);
                } else {
                    response = CrashUtils.readBytes(is);
                }
            } finally {
                CrashUtils.closeQuietly(is);
            }

            return response;
        } catch (EOFException e)
        {
            // Failures are logged and rethrown unchanged, so IOExceptions reach the retry loops in
            // fetchConfig and sendData.
            Logger.error("Failed to send data.", e);
            throw e;
        } catch (Exception e)
        {
            Logger.error("Failed to send data.", e);
            throw e;
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }

    /**
     * Called with no arguments when a response carries a non-empty x-action header; it is
     * registered through setActionListener.
     */
    public interface ActionListener {
        public void onAction();
    }

}
