/*
 * Loads the app-wide configuration from the server and hands its parts to ConfigManager,
 * SplashAdManager and ListenManager. The singleton subscribes to network changes when it is built,
 * so the first getInstance call starts listening. Each time the network comes back, it restarts
 * server clock sync and asks for the config again. One bit in flags records that a load has
 * succeeded: loadConfig clears it to force a fresh load, while network-triggered loads skip when
 * it is set. A failed load retries at once while the network is available, counting remainingTimes
 * down.
 */
package com.zallemex.story.manager;

import com.m4399.framework.manager.network.NetworkStats;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.util.ServerClock;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.manager.splash.SplashAdManager;
import com.zallemex.story.navigation.request.ConfigRequest;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 全局配置管理
 */
public class AppConfigManager {

    /**
     * Volatile together with the double-checked lock in getInstance, so another thread never sees
     * a half-built instance.
     */
    private static volatile AppConfigManager instance = null;

    /**
     * Only bit 0x08000000 is used. It is set after a successful config response and cleared on
     * failure or on a forced reload.
     */
    private int flags = 0;

    public static AppConfigManager getInstance() {
        if (instance == null) {
            synchronized (AppConfigManager.class) {
                if (instance == null) {
                    instance = new AppConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 构造时订阅网络状态变化
     */
    private AppConfigManager() {
        NetworkStatusManager.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NetworkStats>() {
                    @Override
                    public void call(NetworkStats networkStats) {
                        // Runs on the main thread because of observeOn above.
                        onNetworkChanged(networkStats.networkAvalible());
                    }
                });
    }

    /**
     * 加载配置数据
     */
    public void loadConfig() {
        // Passes check=true so an earlier success does not block this load. Starting at 8 allows
        // up to nine requests (8 down to 0) before the retry chain stops.
        requestConfig(8, true);
    }

    /**
     * 网络状态变化时回调
     *
     * @param networkAvalible 网络是否可用
     */
    void onNetworkChanged(boolean networkAvalible) {
        if (networkAvalible) {
            ServerClock.restartSync();
            // Passes check=false, so a reconnect does nothing if a load has already succeeded
            // since the last forced load.
            requestConfig(8, false);
        }
    }

    /**
     * 请求配置
     *
     * @param remainingTimes 剩余次数
     */
    private void requestConfig(final int remainingTimes, boolean check) {
        // Ends the retry chain: after the attempt at 0 fails, the call with -1 returns here.
        if (remainingTimes < 0) {
            return;
        }
        if (check) {
            flags = flags & 0xf7ffffff;
        }
        if ((flags & 0x08000000) != 0) {
            return;
        }

        final ConfigRequest request = new ConfigRequest();
        request.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess() {
                // Marks the config as loaded before applying it, so network-triggered
                // requestConfig calls after this point return early.
                flags = flags | 0x08000000;

                // 更新或解析资源
                ConfigManager.getInstance().setSearchWordHot(request.getHotSearchFirst());
                ConfigManager.getInstance().setHotKeywords(request.getSearchWords());
                ConfigManager.getInstance().setSearchWordFind(request.getHotSearchSecond());
                ConfigManager.getInstance().setSearchWordBookHot(request.getBookSearchFirst());
                ConfigManager.getInstance().setSearchWordBookFind(request.getBookSearchSecond());
                ConfigManager.getInstance().setTubiInfo(request.getTubiModel());
                ConfigManager.getInstance().setMyCenterVipAd(request.getVipAd());

                // 孵化启动页广告图
                SplashAdManager.getInstance().saveAds(request.getSplashAds());

                // 当请求配置成功时，初始化默认播放列表
                ListenManager.getInstance().initQueue(request.getDefaultAudios());
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String content, int type, JSONObject headers) {
                // Clears the loaded bit and retries with one fewer attempt, but only while the
                // network is available. When offline the chain stops here, and the next reconnect
                // starts a new chain from 8.
                flags = flags & 0xf7ffffff;
                if (NetworkStatusManager.checkIsAvalible()) {
                    requestConfig(remainingTimes - 1, false);
                }
            }
        });
    }

}
