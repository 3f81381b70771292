/*
 * Collects the details of one playback of a book (type 0), audio (1) or video (2) resource through
 * setters. On report() it derives the played percentages, posts them as a JSON trace over HTTP and
 * emits an analytics event. Setting an error code or message turns the instance into a failure
 * record. A failure record skips the percentage step and carries an error block instead of play
 * metrics in both outputs. Device, network, user and time fields are reloaded by loadBaseInfo on
 * every send, so they reflect the moment of sending rather than construction.
 */
package com.zallemex.story.playstat;

import android.os.Build;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.providers.NetworkDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.application.AppConfig;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.application.HttpUserAgent;
import com.zallemex.story.common.util.DeviceHelper;
import com.zallemex.story.progress.IpAddressUtils;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayTraceReporter {
    private String appVersion;
    private String osVersion;
    private String channel;
    private String deviceId;
    private String deviceName;
    private String imsi;
    private String traceId;
    private String netType;
    private String userIp;

    /**
     * Network-provided time, loaded on each send and written both as kv.log_time and as the trace
     * entry's ts.
     */
    private long logTime;
    /**
     * Stays 0 until loadBaseInfo runs, then holds the logged-in user's uid or -1 when no user is
     * logged in.
     */
    private long uid;


    private String resourceId;
    private String resourceName;
    /**
     * -1 means unset; the value selects which metrics computePercents, buildPayload and
     * reportAnalytics produce, and only 0, 1 and 2 produce any.
     */
    private int resourceType;
    private String specialId;
    private String categoryId;

    private String resCategoryId;

    private long playDuration;
    private float playPercent;
    private long resourceTime;
    private int playPages;
    private int totalPages;
    /**
     * Picks the trace host and decides whether sendTrace adds the current-env header.
     */
    private Boolean testEnv;
    /**
     * Set only by setErrorCode or setErrorMsg and cleared only by reset; when true, percentages
     * are not computed and error details are reported instead of play metrics.
     */
    private Boolean failed = false;
    private String reportUrl;
    private OkHttpClient httpClient;

    private final String productId = AppConfig.getInstance().getAppPackage();
    private String itemType;
    private float playPagesPercent;
    private float playDurationPercent;
    private int errorCode;
    private String errorMsg;
    /**
     * Read only for types 1 and 2, where it replaces playDuration as the numerator of playPercent.
     */
    private long playedTime;

    public PlayTraceReporter() {
        uid = 0;
        resourceType = -1;
        itemType = "unknown";
        playDuration = 0;
        playedTime = 0L;
        playPercent = 0;
        resourceTime = 0;
        playPages = 0;
        totalPages = 0;
        playPagesPercent = 0;
        playDurationPercent = 0;
        errorCode = 0;
        errorMsg = "";

        // Only release mode 2 counts as non-test; every other mode sends to the test host.
        testEnv = BaseApplication.getApplication().getStartupConfig().getReleaseMode() == 2 ? false : true;
    }

    private void loadBaseInfo() {
        //--statistics
        appVersion = AppConfig.getInstance().getVersionName();
        osVersion = Build.VERSION.RELEASE;
        channel = AppConfig.getInstance().getChannel();
        deviceId = (String) Config.getValue(SysConfigKey.UNIQUEID);
        deviceName = DeviceHelper.getDeviceName();
        imsi = DeviceHelper.getImsi();
        // A fresh UUID per send becomes the key under "Msgs", so each payload is a distinct
        // message even for the same playback.
        traceId = UUID.randomUUID().toString();
        netType = NetworkStatusManager.getCurrentNetwork().getNetworkTypeName();
        userIp = IpAddressUtils.getIp(BunnyEarsStoryApplication.getInstance());
        logTime = NetworkDataProvider.getNetworkDateline();
        // Login is checked again in buildPayload, so the -1 assigned here is never written to the
        // trace.
        uid = ConfigManager.getInstance().isLoggedIn() ? ConfigManager.getInstance().getCurrentUser().getUid() : -1;

        //打点URL
        reportUrl = "trace/" + productId + "/v" + appVersion + "/" + channel + "/" + deviceId;
        if (testEnv) {
            reportUrl = "http://stat.example/" + reportUrl;
        } else {
            reportUrl = "http://trace.example/" + reportUrl;
        }
    }

    /**
     * 计算播放比例
     */
    private void computePercents() {
        // Failure records keep whatever percentages were there before, which are zero after the
        // constructor or reset.
        if (failed) return;
        switch (resourceType) {
            case 0:
                // Book progress averages page and time ratios, e.g. 3 of 10 pages gives 0.3, 45 of
                // 60 time units gives 0.75, and playPercent becomes 0.525; a zero denominator
                // yields 0 instead of dividing.
                playPagesPercent = clampPercent(totalPages == 0 ? 0 : (float) playPages / (float) totalPages);
                playDurationPercent = clampPercent(resourceTime == 0 ? 0 : (float) playDuration / (float) resourceTime);
                playPercent = clampPercent((playPagesPercent + playDurationPercent) / 2);
                break;
            case 1:
            case 2:
                // A zero resourceTime gives 0 rather than a division by zero.
                playPercent = clampPercent(resourceTime == 0 ? 0 : (float) playedTime / (float) resourceTime);
                break;
            default:
                break;
        }
    }

    /**
     * 比例上限为 1，并保留 3 位小数;
     */
    private float clampPercent(float percent) {
        // Only the upper bound is enforced, e.g. 1.2 becomes 1.0.
        if (percent > 1.0) {
            return 1.0f;
        }
        // Rounds to three decimals, e.g. 0.52549 becomes round(525.49) = 525 and then 0.525.
        return Math.round(percent * 1000) / 1000.0f;
    }


    /**
     * 完成并发送播放记录;<br>
     */
    public void report() {
        // Percentages must be computed first because sendTrace and reportAnalytics both read them.
        computePercents();
        sendTrace();
        reportAnalytics();
    }

    /**
     * 发送打点统计
     */
    public void sendTrace() {
        // Must run before building the request, which reads reportUrl, deviceId and the other
        // loaded fields.
        loadBaseInfo();
        // Created on the first send and reused by later sends from this reporter.
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        Request.Builder requestBuilder = new Request.Builder();
        MediaType mediaType = MediaType.parse("application/json");
        // Added only when testEnv is false, that is, in release mode 2.
        if (!testEnv) {
            requestBuilder.addHeader("current-env", "trace/offline");
        }
        Request request = requestBuilder
                .addHeader("User-Agent", HttpUserAgent.getInstance().getHttpRequestAgent())
                .addHeader("mdeviceId", deviceId)
                .url(reportUrl)
                .post(RequestBody.create(mediaType, buildPayload()))
                .build();
        // The call is asynchronous; failures are ignored and the response is closed to release its
        // connection.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    public void reportAnalytics() {
        // Nothing is sent when analytics is disabled, regardless of failure state.
        if (!cn.m4399.analy.core.Analytics.isEnabled()) return;
        if (failed) {
            cn.m4399.analy.core.EventBuilder.create("play_failed")
                    .put("$item_type", this.itemType)
                    .put("$item_value", this.resourceId)
                    .put("resource_type", this.resourceType)
                    .put("resource_id", this.resourceId)
                    .put("resource_name", this.resourceName)
                    .put("special_id", this.specialId)
                    .put("category_id", this.categoryId)
                    .put("res_category_id", this.resCategoryId)
                    .put("code", this.errorCode)
                    .put("code_msg", this.errorMsg)
                    .send();
        } else {
            // Identifiers, resource time and play duration are sent for every type; the switch
            // below adds type-specific percentages.
            cn.m4399.analy.core.EventBuilder builder = cn.m4399.analy.core.EventBuilder.create("finish_play")
                    .put("$item_type", this.itemType)
                    .put("$item_value", this.resourceId)
                    .put("resource_type", this.resourceType)
                    .put("resource_id", this.resourceId)
                    .put("resource_name", this.resourceName)
                    .put("special_id", this.specialId)
                    .put("category_id", this.categoryId)
                    .put("res_category_id", this.resCategoryId)
                    .put("resource_time", this.resourceTime)
                    .put("play_duration", this.playDuration);
            switch (resourceType) {
                case 0:
                    builder.put("play_pages", this.playPages)
                            .put("total_pages", this.totalPages)
                            .put("play_pages_percent", this.playPagesPercent)
                            .put("play_duration_percent", this.playDurationPercent)
                            .put("play_percent", this.playPercent);
                    break;
                case 1:
                case 2:
                    builder.put("play_percent", this.playPercent);
                    break;
                default:
                    break;
            }
            builder.send();
        }
    }

    private String buildPayload() {
        // Produces {"Msgs": {traceId: {"tuer_play_resource": [{"kv": {...}, "ts": logTime}]}}},
        // with resource_info and, on failure, error nested inside kv.
        JSONObject rootJSON, msgsJSON, tuerPlay, entryJSON, keyValue, resourceInfoJSON, error;
        JSONArray traces;
        rootJSON = new JSONObject();
        msgsJSON = new JSONObject();
        tuerPlay = new JSONObject();
        entryJSON = new JSONObject();
        traces = new JSONArray();
        keyValue = new JSONObject();
        resourceInfoJSON = new JSONObject();
        error = new JSONObject();

        JSONUtils.putObject("platform", "Android", keyValue);
        JSONUtils.putObject("log_time", logTime, keyValue);
        JSONUtils.putObject("deviceId", deviceId, keyValue);
        JSONUtils.putObject("device_name", deviceName, keyValue);
        JSONUtils.putObject("app_version", appVersion, keyValue);
        JSONUtils.putObject("os_version", osVersion, keyValue);
        JSONUtils.putObject("imsi", imsi, keyValue);
        JSONUtils.putObject("net_type", netType, keyValue);
        JSONUtils.putObject("channel", channel, keyValue);
        JSONUtils.putObject("user_ip", userIp, keyValue);

        // When no user is logged in, uid is left out rather than sent.
        if (ConfigManager.getInstance().isLoggedIn()) {
            JSONUtils.putObject("uid", uid, keyValue);
        }

        JSONUtils.putObject("resource_id", resourceId, resourceInfoJSON);
        JSONUtils.putObject("resource_name", resourceName, resourceInfoJSON);
        JSONUtils.putObject("resource_type", resourceType, resourceInfoJSON);
        JSONUtils.putObject("special_id", specialId, resourceInfoJSON);
        JSONUtils.putObject("category_id", categoryId, resourceInfoJSON);
        JSONUtils.putObject("res_category_id", resCategoryId, resourceInfoJSON);

        if (failed) {
            //播放失败
            JSONUtils.putObject("code", errorCode, error);
            JSONUtils.putObject("code_msg", errorMsg, error);

        } else {
            // Types 1 and 2 omit the page fields; any other type sends only identifiers.
            switch (resourceType) {
                case 0:
                    JSONUtils.putObject("play_duration", playDuration, resourceInfoJSON);
                    JSONUtils.putObject("resource_time", resourceTime, resourceInfoJSON);

                    JSONUtils.putObject("play_pages", playPages, resourceInfoJSON);
                    JSONUtils.putObject("total_pages", totalPages, resourceInfoJSON);
                    JSONUtils.putObject("play_pages_percent", playPagesPercent, resourceInfoJSON);
                    JSONUtils.putObject("play_duration_percent", playDurationPercent, resourceInfoJSON);
                    JSONUtils.putObject("play_percent", playPercent, resourceInfoJSON);
                    break;
                case 1:
                case 2:
                    JSONUtils.putObject("play_duration", playDuration, resourceInfoJSON);
                    JSONUtils.putObject("resource_time", resourceTime, resourceInfoJSON);
                    JSONUtils.putObject("play_percent", playPercent, resourceInfoJSON);
                    break;
                default:
                    break;
            }
        }
        JSONUtils.putObject("resource_info", resourceInfoJSON, keyValue);
        // The error object is attached only for failure records, matching the branch above.
        if (failed) JSONUtils.putObject("error", error, keyValue);

        JSONUtils.putObject("kv", keyValue, entryJSON);
        JSONUtils.putObject("ts", logTime, entryJSON);
        traces.put(entryJSON);
        JSONUtils.putObject("tuer_play_resource", traces, tuerPlay);
        JSONUtils.putObject(this.traceId, tuerPlay, msgsJSON);
        JSONUtils.putObject("Msgs", msgsJSON, rootJSON);
        return rootJSON.toString();
    }

    /* ==== START setters ==== */
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * The derived itemType is sent as $item_type in analytics events; unrecognized values map to
     * "unknown".
     */
    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
        switch (resourceType) {
            case 0:
                itemType = "book";
                break;
            case 1:
                itemType = "audio";
                break;
            case 2:
                itemType = "video";
                break;
            default:
                itemType = "unknown";
                break;
        }
    }

    public void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }

    public void setPlayedTime(long playedTime) {
        this.playedTime = playedTime;
    }

    public void setResourceTime(long resourceTime) {
        this.resourceTime = resourceTime;
    }

    public void setPlayPages(int playPages) {
        this.playPages = playPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }

    /**
     * Either error setter alone is enough to mark the playback as failed.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        failed = true;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        this.failed = true;
    }

    public void setResCategoryId(String resCategoryId) {
        this.resCategoryId = resCategoryId;
    }
    /* ==== END setters ==== */

    public Boolean getFailed() {
        return failed;
    }

    /**
     * 重置播放记录
     */
    public void reset() {
        // Clears resource identity, progress counters and the failure flag so the same instance
        // can record another playback.
        resourceId = null;
        resourceName = null;
        itemType = "unknown";
        resourceType = -1;
        playDuration = 0L;
        playPercent = 0;
        resourceTime = 0;
        playPages = 0;
        totalPages = 0;
        categoryId = null;
        specialId = null;
        resCategoryId = null;
        failed = false;
        playDurationPercent = 0;
        playPagesPercent = 0;
    }

}
