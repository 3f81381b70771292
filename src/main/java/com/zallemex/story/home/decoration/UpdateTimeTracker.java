/*
 * Decides whether the audio, video and book sections have new content by comparing two timestamps
 * per type: a latest time held in static memory and a last-seen time stored in SharedPreferences.
 * A section counts as new while its stored time is smaller than the in-memory one. The setXxxTime
 * methods update memory and the saveXxxTime methods update storage, and each then posts a red-dot
 * invalidate event on RxBus. Resource type 0 maps to book, 1 to audio and 2 to video; any other
 * type reads as no update or time 0, and is ignored when setting.
 */
package com.zallemex.story.home.decoration;

import android.os.Bundle;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.SharedPreferencesUtils;
import com.zallemex.story.home.provider.UpdateTimeProvider;

/**
 * 作用：处理资源更新的小红点
 */
public class UpdateTimeTracker {
    /**
     * Held only in memory, so these reset to 0 whenever the process starts.
     */
    private static long videoLastUpdate;
    private static long audioLastUpdate;
    private static long bookLastUpdate;

    public static boolean hasAnyUpdate() {
        return hasNewAudio() || hasNewVideo() || hasNewBook();
    }

    public static boolean hasNewAudio() {
        // Example: a stored 1200 and an in-memory 1500 give true; saveAudioTime(1500) stores 1500
        // and the result turns false. A missing key reads as 0, so any positive in-memory time
        // counts as new.
        return getAudioLastUpdate() < audioLastUpdate;
    }

    public static boolean hasNewVideo() {
        return getVideoLastUpdate() < videoLastUpdate;
    }

    public static boolean hasNewBook() {
        return getBookLastUpdate() < bookLastUpdate;
    }

    /**
     * 重编同步信息
     */
    public static void resetSync() {
        UpdateTimeProvider.getInstance().refresh();
    }

    /**
     * 读取对应数据的更新状态
     */
    public static boolean hasNewForType(int resourceType) {
        if (resourceType == 1) {
            return hasNewAudio();
        } else if (resourceType == 2) {
            return hasNewVideo();
        } else if (resourceType == 0) {
            return hasNewBook();
        }
        return false;
    }

    public static long getAudioLastUpdate() {
        return readTime("local.audio.last.update.time");
    }

    public static long getVideoLastUpdate() {
        return readTime("local.video.last.update.time");
    }

    public static long getBookLastUpdate() {
        return readTime("local.book.last.update.time");
    }

    /**
     * 获取对应模块对应的最新时间
     */
    public static long getLastUpdateByType(int resourceType) {
        if (resourceType == 0) {
            return getBookLastUpdate();
        } else if (resourceType == 1) {
            return getAudioLastUpdate();
        } else if (resourceType == 2) {
            return getVideoLastUpdate();
        } else {
            return 0;
        }
    }

    /**
     * 设置对应模块的原生最新时间
     */
    public static void setLastUpdateByType(int resourceType, long time) {
        // Types other than 0, 1 and 2 are ignored and post no event.
        switch (resourceType) {
            case 1:
                saveAudioTime(time);
                break;
            case 2:
                saveVideoTime(time);
                break;
            case 0:
                saveBookTime(time);
                break;
        }
    }

    public static void notifyResourcesChanged() {
        final Bundle args = new Bundle();
        // Subscribers receive an empty Bundle; only the tag carries the signal.
        RxBus.get().post("tag.new.resources.red.dot.invalidate", args);
    }

    public static void setAudioTime(long audioTime, boolean isLocal) {
        // A non-local time only ever raises the in-memory value, while a local time replaces it
        // even when smaller. With 1500 in memory, setAudioTime(1400, false) is ignored, but
        // setAudioTime(1400, true) sets 1400. The event is posted either way.
        if (isLocal || audioLastUpdate < audioTime) {
            UpdateTimeTracker.audioLastUpdate = audioTime;
        }
        notifyResourcesChanged();
    }

    public static void setVideoTime(long videoTime, boolean isLocal) {
        if (isLocal || videoLastUpdate < videoTime) {
            UpdateTimeTracker.videoLastUpdate = videoTime;
        }
        notifyResourcesChanged();
    }

    public static void setBookTime(long bookTime, boolean isLocal) {
        if (isLocal || bookLastUpdate < bookTime) {
            UpdateTimeTracker.bookLastUpdate = bookTime;
        }
        notifyResourcesChanged();
    }

    public static void saveAudioTime(long audioTime) {
        // The stored value only ever increases, and the event is posted even when nothing was
        // written.
        if (getAudioLastUpdate() < audioTime) {
            saveTime("local.audio.last.update.time", audioTime);
        }
        notifyResourcesChanged();
    }

    public static void saveVideoTime(long videoTime) {
        if (getVideoLastUpdate() < videoTime) {
            saveTime("local.video.last.update.time", videoTime);
        }
        notifyResourcesChanged();
    }

    public static void saveBookTime(long bookTime) {
        if (getBookLastUpdate() < bookTime) {
            saveTime("local.book.last.update.time", bookTime);
        }
        notifyResourcesChanged();
    }

    /**
     * 存储数据
     */
    static void saveTime(String key, long value) {
        SharedPreferencesUtils.putLong(buildKey(key), value);
    }

    /**
     * 读取数据
     */
    static long readTime(String key) {
        // Keys that were never saved read as 0.
        return SharedPreferencesUtils.getLong(buildKey(key), 0);
    }

    // 生成键值
    static String buildKey(String key) {
        // Prefixing each key with the configured HTTP environment keeps the stored times of
        // different environments apart.
        return Config.getValue(SysConfigKey.HTTP_ENVIRONMENT) + key;
    }
}
