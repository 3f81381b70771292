package com.zallemex.story.application;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.CrashHandler;
import com.m4399.framework.swapper.interfaces.IHttpUserAgent;
import com.m4399.framework.swapper.interfaces.IServerHostManager;
import com.m4399.framework.swapper.interfaces.IStartupConfig;
import com.m4399.framework.utils.IStatEvent;
import com.zallemex.story.common.util.UmengStatEvent;
import com.zallemex.story.manager.TuerService;
import com.zallemex.story.mycenter.controllers.UseTimeLimitTask;

/**
 * The app's Application: hands the framework its host pieces (startup config, API hosts, HTTP
 * user agent, statistics) and starts the app-wide work: crash handler, the background service that
 * sets up push, foreground tracking that runs the use-time limit, and the audio cache.
 */
public class BunnyEarsStoryApplication extends BaseApplication {

    private HttpProxyCacheServer audioCache;

    public static BunnyEarsStoryApplication getInstance() {
        return (BunnyEarsStoryApplication) getApplication();
    }

    public static Context getAppContext() {
        return getInstance();
    }

    /**
     * The streaming cache that plays an audio URL while saving it.
     */
    public static HttpProxyCacheServer getAudioCache() {
        BunnyEarsStoryApplication app = getInstance();
        if (app.audioCache == null) {
            app.audioCache = new HttpProxyCacheServer.Builder(app).build();
        }
        return app.audioCache;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.getInstance().init();
        TuerService.start(this);
        final UseTimeLimitTask useTimeLimitTask = new UseTimeLimitTask();
        registerActivityLifecycleCallbacks(new AppLifecycleCallbacks(new AppLifecycleCallbacks.ForegroundListener() {
            @Override
            public void onForeground() {
                useTimeLimitTask.startTimer();
            }

            @Override
            public void onBackground() {
                useTimeLimitTask.stopTimer();
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onPause() {
            }
        }));
    }

    @Override
    public IStartupConfig getStartupConfig() {
        return AppConfig.getInstance();
    }

    @Override
    public IServerHostManager getServerHostManager() {
        return ApiServerHostManager.getInstance();
    }

    @Override
    public IHttpUserAgent getHttpAgent() {
        return HttpUserAgent.getInstance();
    }

    @Override
    public IStatEvent getStatEvent() {
        return UmengStatEvent.getInstance();
    }

    @Override
    public String getRootPath() {
        return "/bunnyears";
    }
}
