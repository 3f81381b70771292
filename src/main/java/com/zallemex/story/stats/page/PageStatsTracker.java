package com.zallemex.story.stats.page;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.playstat.PlayTraceReporter;
import com.zallemex.story.playstat.ResourceSecLoader;
import com.zallemex.story.progress.PlayRangeTracker;

import org.json.JSONObject;

public class PageStatsTracker {

    private boolean finished = false;

    private int loadState = -1;
    private long startTime;
    private long totalDuration = 0;

    private PlayRangeTracker durationTimer;
    private PlayTraceReporter statsStore;

    private static int maxDurationMillis = 24 * 3600 * 1000;

    private ResourceSecLoader dataLoader;

    public PageStatsTracker() {
        durationTimer = new PlayRangeTracker();
    }

    public void reset() {
        durationTimer.clear();
        getStatsStore().reset();
        loadState = -1;
        finished = false;
        startTime = System.currentTimeMillis();
        totalDuration = 0;

        if (dataLoader != null){
            dataLoader.cancelReuqest();
            dataLoader.init();
        }
    }

    public void resume() {
        finished = false;
        durationTimer.clear();
        startTime = System.currentTimeMillis();
    }

    public void setTimeRange(int start, int end) {
        durationTimer.addRange(start, end);
    }

    public PlayTraceReporter getStatsStore() {
        if (statsStore == null) {
            statsStore = new PlayTraceReporter();
        }
        return statsStore;
    }

    public void finish() {
        if (finished) {
            return;
        }

        if (loadState == -1) {
            return;
        }

        if (!getStatsStore().getFailed()) {
            startTime = System.currentTimeMillis() - startTime;
            switch (loadState) {
                case 0:
                    getStatsStore().setPlayDuration(startTime);
                    getStatsStore().setPlayedTime(durationTimer.totalWeight());
                    break;
                case 1:
                case 2:
                    int totalDuration = durationTimer.getTotalSpan();
                    if (totalDuration > maxDurationMillis) {
                        finished = true;
                        return;
                    }

                    int coverLength = durationTimer.coveredLength();
                    if (totalDuration == 0 || coverLength == 0) {
                        finished = true;
                        return;
                    }

                    getStatsStore().setPlayDuration(totalDuration);
                    getStatsStore().setPlayedTime(coverLength);
                    break;
                default:
                    break;
            }
        }

        finished = true;

        getStatsStore().report();
    }

    private void loadData(String resId) {
        if (dataLoader == null) {
            dataLoader = new ResourceSecLoader();

        }
        if (dataLoader.isDataLoading() || dataLoader.isDataLoaded()) {
            return;
        }
        dataLoader.setResourceId(resId);
        dataLoader.loadData(new ILoadPageEventListener() {
            @Override
            public void onFailure(Throwable error, int statusCode, String content, int errorType, JSONObject errorJson) {

            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess() {
                getStatsStore().setResCategoryId(dataLoader.getSecSort());
            }
        });
    }

    public void setLoadState(int state) {
        this.loadState = state;
        getStatsStore().setResourceType(state);
    }

    public void setPageId(String id) {
        getStatsStore().setResourceId(id);

        loadData(id);
    }

    public void setCategory(String category) {
        getStatsStore().setResourceName(category);
    }

    public void setDuration(long d) {
        this.totalDuration = d;
        getStatsStore().setResourceTime(d);
    }

    public long getDuration(){
        return totalDuration;
    }

    public void setStatus(int status) {
        getStatsStore().setTotalPages(status);
    }

    public void setReferrer(String referrer) {
        getStatsStore().setCategoryId(referrer);
    }

    public void setSource(String source) {
        getStatsStore().setSpecialId(source);
    }

    public void setCount(int count) {
        getStatsStore().setErrorCode(count);
    }

    public void setUserId(String name) {
        getStatsStore().setErrorMsg(name);
    }


}
