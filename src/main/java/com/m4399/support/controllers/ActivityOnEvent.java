/*
 * Carries an activity, plus either its saved-state bundle or the intent it was given, as the
 * payload of an activity lifecycle event; each two-argument constructor chains to the one-argument
 * one and sets its one extra field, leaving the other null.
 */
package com.m4399.support.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity生命周期事件的RxBus数据
 */
public class ActivityOnEvent {

    private Activity activity;
    private Bundle savedInstanceState;
    private Intent newIntent;

    public ActivityOnEvent(Activity activity) {
        this.activity = activity;
    }

    public ActivityOnEvent(Activity activity, Bundle savedInstanceState) {
        this(activity);
        this.savedInstanceState = savedInstanceState;
    }

    public ActivityOnEvent(Activity activity, Intent newIntent) {
        this(activity);
        this.newIntent = newIntent;
    }

    /**
     * onNewIntent收到的Intent，其他事件为null
     */
    public Intent getNewIntent() {
        return newIntent;
    }
}
