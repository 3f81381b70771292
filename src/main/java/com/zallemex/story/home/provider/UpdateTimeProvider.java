/*
 * Fetches the latest update times for books, audio and video and hands each one present in the
 * response to UpdateTimeTracker. A single shared instance is obtained with getInstance. refresh
 * starts a load with no listener, so callers that need to wait for the result must call loadData
 * themselves.
 */
package com.zallemex.story.home.provider;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.home.decoration.UpdateTimeTracker;

import org.json.JSONObject;

public class UpdateTimeProvider extends SignedDataProvider {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile UpdateTimeProvider instance;

    public static UpdateTimeProvider getInstance() {
        if (instance == null) {
            synchronized (UpdateTimeProvider.class) {
                if (instance == null) {
                    instance = new UpdateTimeProvider();
                }
            }
        }
        return instance;
    }

    @Override
    protected void parseResponseData(JSONObject response) {
        if (response == null) {
            return;
        }
        // Each time is optional; a key missing from the response leaves the tracker's stored time
        // for that type unchanged.
        if (response.has("lastBookUpdateTime")) {
            UpdateTimeTracker.setBookTime(JSONUtils.getLong("lastBookUpdateTime", response), true);
        }
        if (response.has("lastAudioUpdateTime")) {
            UpdateTimeTracker.setAudioTime(JSONUtils.getLong("lastAudioUpdateTime", response), true);
        }
        if (response.has("lastVideoUpdateTime")) {
            UpdateTimeTracker.setVideoTime(JSONUtils.getLong("lastVideoUpdateTime", response), true);
        }
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        // Adds no parameters of its own beyond those of the base class.
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.1/index/getLastTime.html", 1, listener);
    }

    public void refresh() {
        this.loadData(null);
    }

    @Override
    protected void clearAllData() {
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
