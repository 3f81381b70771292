/*
 * Measures how long a resource is viewed or played and sends the figures through a
 * PlayTraceReporter. reset starts a session by clearing ranges and reporter and restarting the
 * clock; the setters copy resource details into the reporter; setTimeRange records played segments
 * in a PlayRangeTracker. finish turns either the clock or the ranges into duration and played
 * time, then reports once. setResourceId also starts a load whose success adds a category id to
 * the reporter.
 */
package com.zallemex.story.stats.page;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.playstat.PlayTraceReporter;
import com.zallemex.story.playstat.ResourceSecLoader;
import com.zallemex.story.progress.PlayRangeTracker;

import org.json.JSONObject;

public class PageStatsTracker {

    /**
     * Set once finish has reported or given up, so repeated finish calls report at most once;
     * reset and resume clear it.
     */
    private boolean finished = false;

    /**
     * -1 means no type has been set, and finish does nothing until setResourceType runs.
     */
    private int resourceType = -1;
    /**
     * Wall-clock start in milliseconds; finish overwrites it with the elapsed time, so it holds a
     * start time again only after reset or resume.
     */
    private long startTime;
    private long totalDuration = 0;

    private PlayRangeTracker rangeTracker;
    private PlayTraceReporter traceReporter;

    /**
     * 24 hours in milliseconds, 86,400,000; a longer range span is dropped without a report.
     */
    private static int maxDurationMillis = 24 * 3600 * 1000;

    private ResourceSecLoader dataLoader;

    public PageStatsTracker() {
        rangeTracker = new PlayRangeTracker();
    }

    public void reset() {
        rangeTracker.clear();
        getTraceReporter().reset();
        resourceType = -1;
        finished = false;
        startTime = System.currentTimeMillis();
        totalDuration = 0;

        if (dataLoader != null){
            dataLoader.cancelReuqest();
            dataLoader.init();
        }
    }

    /**
     * Starts a new timing span for the same resource: type, reporter fields and loader are kept,
     * and only the ranges and clock restart.
     */
    public void resume() {
        finished = false;
        rangeTracker.clear();
        startTime = System.currentTimeMillis();
    }

    public void setTimeRange(int start, int end) {
        rangeTracker.addRange(start, end);
    }

    public PlayTraceReporter getTraceReporter() {
        if (traceReporter == null) {
            traceReporter = new PlayTraceReporter();
        }
        return traceReporter;
    }

    public void finish() {
        if (finished) {
            return;
        }

        if (resourceType == -1) {
            return;
        }

        // A reporter marked failed still reports, but without duration or played time from this
        // tracker.
        if (!getTraceReporter().getFailed()) {
            startTime = System.currentTimeMillis() - startTime;
            // Type 0 uses wall-clock elapsed time and the tracker's total weight; types 1 and 2
            // use the recorded ranges, so ranges spanning 120000 and covering 90000 report a
            // duration of 120000 and a played time of 90000.
            switch (resourceType) {
                case 0:
                    getTraceReporter().setPlayDuration(startTime);
                    getTraceReporter().setPlayedTime(rangeTracker.totalWeight());
                    break;
                case 1:
                case 2:
                    // This local shadows the field set by setResourceTime. A span above the limit,
                    // or a zero span or coverage, ends the session with no report.
                    int totalDuration = rangeTracker.getTotalSpan();
                    if (totalDuration > maxDurationMillis) {
                        finished = true;
                        return;
                    }

                    int coverLength = rangeTracker.coveredLength();
                    if (totalDuration == 0 || coverLength == 0) {
                        finished = true;
                        return;
                    }

                    getTraceReporter().setPlayDuration(totalDuration);
                    getTraceReporter().setPlayedTime(coverLength);
                    break;
                default:
                    break;
            }
        }

        finished = true;

        getTraceReporter().report();
    }

    private void loadData(String resId) {
        if (dataLoader == null) {
            dataLoader = new ResourceSecLoader();

        }
        // A loader that is already loading or loaded is left alone, so later ids in the same
        // session are not fetched; reset cancels its request and calls init.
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
                // Copies the loader's value into the reporter as the resource category id; on
                // failure nothing is set.
                getTraceReporter().setResCategoryId(dataLoader.getSecSort());
            }
        });
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
        getTraceReporter().setResourceType(resourceType);
    }

    public void setResourceId(String id) {
        getTraceReporter().setResourceId(id);

        loadData(id);
    }

    public void setResourceName(String name) {
        getTraceReporter().setResourceName(name);
    }

    public void setResourceTime(long d) {
        // Stored here as well so getDuration can return it; reset sets it back to 0.
        this.totalDuration = d;
        getTraceReporter().setResourceTime(d);
    }

    public long getDuration(){
        return totalDuration;
    }

    public void setTotalPages(int totalPages) {
        getTraceReporter().setTotalPages(totalPages);
    }

    public void setCategoryId(String categoryId) {
        getTraceReporter().setCategoryId(categoryId);
    }

    public void setSpecialId(String specialId) {
        getTraceReporter().setSpecialId(specialId);
    }

    public void setErrorCode(int errorCode) {
        getTraceReporter().setErrorCode(errorCode);
    }

    public void setErrorMsg(String errorMsg) {
        getTraceReporter().setErrorMsg(errorMsg);
    }


}
