/*
 * Builds one activity's page trace string from several parts: the trace passed in by the launching
 * page, a "from" query value from the data URI, a title, a fragment trace and an extension trace.
 * Setters rebuild the trace only when their value changes. refreshTrace logs each new result and,
 * while the activity is running, copies it into a static builder shared by all tracers.
 * onActivityStartActivity stores the current trace in outgoing intents, so each page's trace
 * begins with its launcher's trace.
 */
package com.m4399.support.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import logging.core.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 页面跟踪日志
 */
public class ActivityPageTracer {

    public static final String INTENT_EXTRA_ACTIVITY_TRACE = "intent.extra.activity.trace";

    /**
     * Shared by every tracer and overwritten by whichever running activity last changed its trace.
     */
    public static final StringBuilder GLOBE_PAGE_TRACE = new StringBuilder();

    private BaseActivity activity;

    private String fullTrace = "";

    private String activityTrace = "";
    private String fragmentTrace = "";
    private String extTrace = "";
    private String fromTrace = "";
    private String titleTrace = "";
    private String configTitle = "";

    public ActivityPageTracer(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 设置Title的跟踪值，优先级比通过setTitle设置的页面名称高
     */
    public void setTraceTitle(String traceTitle) {
        if (!titleTrace.equals(traceTitle)) {
            titleTrace = traceTitle;
            refreshTrace();
        }
    }

    /**
     * 设置扩展跟踪值
     */
    public void setExtTrace(String extTrace) {
        // Does not rebuild the trace; the new value appears on the next refresh, for example
        // through getFullTrace.
        this.extTrace = extTrace;
    }

    /**
     * Empty parts are skipped, and titleTrace takes priority over configTitle. For example,
     * activity "A", from "x", title "T", fragment "F" and ext "E" give "A-x-T<P>F-E". The fragment
     * part gets no "-" separator.
     */
    private void refreshTrace() {
        String trace = "";
        if (!TextUtils.isEmpty(activityTrace)) {
            trace = trace + activityTrace;
        }
        if (!TextUtils.isEmpty(fromTrace)) {
            trace = trace + "-" + fromTrace;
        }
        if (!TextUtils.isEmpty(titleTrace)) {
            trace = trace + "-" + titleTrace + "<P>";
        } else if (!TextUtils.isEmpty(configTitle)) {
            trace = trace + "-" + configTitle + "<P>";
        }
        if (!TextUtils.isEmpty(fragmentTrace)) {
            trace = trace + fragmentTrace;
        }
        if (!TextUtils.isEmpty(extTrace)) {
            trace = trace + "-" + extTrace;
        }
        if (!trace.equals(fullTrace)) {
            fullTrace = trace;
            // Only a running (resumed) activity updates the global trace. Background activities
            // still log their change.
            if (activity.isRunning()) {
                GLOBE_PAGE_TRACE.delete(0, GLOBE_PAGE_TRACE.length());
                GLOBE_PAGE_TRACE.append(fullTrace);
            }
            Logger.log(activity.getClass().getSimpleName() + "<><><>pageTrace<><><>" + fullTrace);
        }
    }

    public boolean isConfigTitle() {
        return !TextUtils.isEmpty(configTitle) || !TextUtils.isEmpty(titleTrace);
    }

    public String getFullTrace() {
        refreshTrace();
        return fullTrace;
    }

    public void setFragmentTrace(String fragmentTrace) {
        if (!this.fragmentTrace.equals(fragmentTrace)) {
            this.fragmentTrace = fragmentTrace;
            refreshTrace();
        }
    }

    public void onActivityCreate(Bundle savedInstanceState) {
        Intent intent = this.activity.getIntent();
        // Null when the extra is absent; refreshTrace treats null as empty.
        activityTrace = intent.getStringExtra(INTENT_EXTRA_ACTIVITY_TRACE);

        android.net.Uri uri = intent.getData();
        String scheme = null;
        if (uri != null) {
            scheme = uri.getScheme();
        }
        if (scheme != null) {
            String url = intent.getData().toString();
            Matcher matcher = Pattern.compile("[?&]+from+=([^&]*)(&?)").matcher(url);
            if (matcher.find()) {
                fromTrace = matcher.group(1);
            } else {
                // Any data URI that has a scheme but no "from" parameter gets this placeholder.
                fromTrace = "unknowScheme";
            }
        }
    }

    public void onActivityResume() {}

    public void onSetActivityTitle(String title) {
        // title must not be null; BaseActivity passes "" in place of a null title.
        if (!title.equals(configTitle)) {
            configTitle = title;
            refreshTrace();
        }

    }

    public void onActivityStartActivity(Intent intent) {
        Bundle args = intent.getExtras();
        if (args == null) {
            args = new Bundle();
        }
        // getFullTrace rebuilds first, so the child receives the latest trace. Any existing trace
        // extra is overwritten.
        args.putString(INTENT_EXTRA_ACTIVITY_TRACE, getFullTrace());
        intent.putExtras(args);
    }

}
