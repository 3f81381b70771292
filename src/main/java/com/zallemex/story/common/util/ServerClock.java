/*
 * Keeps a clock based on server time: requestServerTime fetches a timestamp over HTTP in the
 * background and, on success, stores it with the device's since-boot counter at that moment.
 * getServerTime adds the time elapsed since that sync, so later wall-clock changes on the device
 * do not shift it; before any sync it falls back to the framework's network dateline. Both sides
 * access the stored pair under the class lock.
 */
package com.zallemex.story.common.util;

import android.os.SystemClock;
import android.text.TextUtils;

import com.m4399.framework.providers.NetworkDataProvider;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import log.core.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 服务器时钟帮助类，用于同步服务器时间到本地。
 * 获取时间通过 SystemClock 的 {@link SystemClock#elapsedRealtime()} 和同步后记录的时间做相差处理。
 * 然后通过 {@link ServerClock#getServerTime()} 获取同步后服务器参考时间。
 * 如果还未同步成功，则调用 {@link NetworkDataProvider#getNetworkDateline()} 来获取参考时间。
 * 达到同步到服务器时间之后，修改本地时间设定时，也不会影响同步后服务器参考时间。
 */
public class ServerClock {
    private static long syncElapsedBase;
    private static Date serverDate;

    /**
     * Only restartSync refills this; requestServerTime on its own keeps counting down, so once it
     * reaches zero further failures are not retried.
     */
    private static int retriesLeft = 8;

    public static void requestServerTime() {
        new OkHttpClient().newCall(new Request.Builder()
                .url("http://api.clock.example/now.php")
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logFormat("count %s", retriesLeft);
                // From 8, a first failure plus eight retries allows at most nine attempts, each
                // re-enqueued at once with no delay.
                if (retriesLeft <= 0) {
                    return;
                }
                retriesLeft--;
                requestServerTime();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String body = response.body().string();

                    if (!TextUtils.isEmpty(body)) {
                        try {
                            // The body must be plain yyyy-MM-dd HH:mm:ss text read as GMT+8; a
                            // parse failure is only logged, keeping any earlier sync and not
                            // retrying.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                            Date parsed = sdf.parse(body);
                            synchronized (ServerClock.class) {
                                serverDate = parsed;
                                syncElapsedBase = SystemClock.elapsedRealtime();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.body() != null) {
                    // Unsuccessful responses are closed without a retry; only network failures
                    // reach the retry path.
                    response.body().close();
                }
            }
        });
    }

    public static synchronized long getServerTime() {
        if (serverDate != null) {
            // Synced at elapsedRealtime 10000 with server time T, a call at 25000 returns T plus
            // 15000 ms.
            long diff = SystemClock.elapsedRealtime() - syncElapsedBase;
            return serverDate.getTime() + diff;
        } else {
            return NetworkDataProvider.getNetworkDateline();
        }
    }

    /**
     * 重新开始同步，失败时最多重试 8 次
     */
    public static void restartSync() {
        retriesLeft = 8;
        requestServerTime();
    }
}
